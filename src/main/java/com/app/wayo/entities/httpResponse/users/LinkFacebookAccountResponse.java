package com.app.wayo.entities.httpResponse.users;

/**
 * Answer of User/LinkFacebookAccount. Nothing in the app calls that endpoint or reads the answer.
 */
public class LinkFacebookAccountResponse {
}
