/*
 * Fetches the last known position of each member of a group, except the current user, and delivers
 * them keyed by user id. doInBackground first runs the group's users through an RxJava Observable
 * to collect their ids into usersIds, then posts those ids in one request; the returned positions
 * are filtered and fed through a second observer that fills mapPositions. Both observers run
 * synchronously on the background thread because no scheduler is given, so each list or map is
 * complete before the next line reads it.
 */
package com.app.wayo.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.app.wayo.entities.httpRequest.users.GetUsersDataRequest;
import com.app.wayo.entities.httpResponse.groups.GroupInfoData;
import com.app.wayo.entities.httpResponse.positions.LastPosition;
import com.app.wayo.entities.httpResponse.users.UserData;
import com.app.wayo.services.http.GroupsService;
import com.app.wayo.services.http.ServicesFactory;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class GetUsersPositionsTask extends AsyncTask<Void, Void, Map<String,LastPosition>> {

    private static final String TAG = "GetUsersPositionTask";
    /**
     * Built fresh in the second observer's onSubscribe, so each successful call starts from an
     * empty map.
     */
    private Map<String,LastPosition> mapPositions;
    private String token;
    private GroupInfoData group;
    private String currentUserId;
    private GetUsersPositionsListener callback;
    /**
     * Created in the first observer's onSubscribe; an empty user list still yields an empty,
     * non-null list for the request.
     */
    private List<String> usersIds;

    public GetUsersPositionsTask(String userId, String token, GroupInfoData group,  GetUsersPositionsListener callback) {
        this.currentUserId=userId;
        this.token = token;
        this.group = group;
        this.callback = callback;
    }

    @Override
    protected Map<String,LastPosition> doInBackground(Void... params) {

        if (group != null && group.getUsers() != null) {
            Observable.fromIterable(group.getUsers())
                    .subscribe(getUserDataObservable());


            GroupsService transport = ServicesFactory.getInstance()
                    .getGroupsService();
            Call<List<LastPosition>> call = transport.getUsersData(new GetUsersDataRequest(token, group.getId(), usersIds));
            try {
                Response<List<LastPosition>> response = call.execute();
                if (response != null) {
                    if (response.code() == 200) {
                        Observable.fromIterable(response.body())
                                .filter(new Predicate<LastPosition>() {
                                    @Override
                                    public boolean test(@NonNull LastPosition userLastPosition) throws Exception {
                                        // Drops the entry whose user id equals currentUserId, so
                                        // the current user's own position is left out of the map.
                                        return !userLastPosition.getUserId().equals(currentUserId);
                                    }
                                })
                                .subscribe(mapUserDataObservable());
                        return mapPositions;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing group or user list, a null response, a non-200 code or an IOException all end
        // here with an empty map rather than null.
        return new HashMap<>();
    }

    private Observer<UserData> getUserDataObservable() {
        return new Observer<UserData>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Created here because onSubscribe is delivered before the first onNext, so the
                // list exists before any id is added.
                usersIds = new ArrayList<>();
                Log.d(TAG, " getUserDataObservable onSubscribe : " + d.isDisposed());
            }

            @Override
            public void onNext(@NonNull UserData user) {
                usersIds.add(user.getId());
                Log.d(TAG, " getUserDataObservable onNext value : " + user.toString());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.d(TAG, " getUserDataObservable onError : " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Log.d(TAG, " getUserDataObservable onComplete : ");
            }
        };
    }

    private Observer<LastPosition> mapUserDataObservable() {
        return new Observer<LastPosition>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                mapPositions = new HashMap<>();
                Log.d(TAG, " mapUserDataObservable onSubscribe : " + d.isDisposed());
            }

            @Override
            public void onNext(@NonNull LastPosition userLastPosition) {
                // HashMap.put keeps the last position when the response holds two entries for the
                // same user id.
                mapPositions.put(userLastPosition.getUserId(), userLastPosition);
                Log.d(TAG, " mapUserDataObservable onNext value : " + userLastPosition.getUserId());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                Log.d(TAG, " mapUserDataObservable onError : " + e.getMessage());
            }

            @Override
            public void onComplete() {
                Log.d(TAG, " mapUserDataObservable onComplete : ");
            }
        };
    }

    @Override
    protected void onPostExecute(Map<String,LastPosition> userLastPositions) {
        super.onPostExecute(userLastPositions);
        if (callback != null) {
            // Receives the map from doInBackground: filled on a 200 response, otherwise empty.
            callback.onUserPositionsRetrieved(userLastPositions);
        }
    }

    public interface GetUsersPositionsListener {
        void onUserPositionsRetrieved(Map<String,LastPosition> userLastPositions);
    }
}
