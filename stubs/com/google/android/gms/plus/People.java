package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.Person;

import java.util.List;

/**
 * Stand-in for the Google+ people API of play-services-plus, which no registry serves.
 */
public interface People {

    PendingResult<LoadPeopleResult> load(GoogleApiClient googleApiClient, String personId);

    interface LoadPeopleResult extends Result {
        List<Person> getPersonBuffer();
    }
}
