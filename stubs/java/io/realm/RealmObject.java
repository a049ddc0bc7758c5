// Stand-in for Realm's RealmObject: the base class of objects kept in the Realm stand-in.
package io.realm;

public abstract class RealmObject {
}
