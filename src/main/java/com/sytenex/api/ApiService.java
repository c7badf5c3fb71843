/*
 * Declares Retrofit GET calls whose whole address is given at call time through @Url, so no base
 * path is fixed here. Each returns a Call that does nothing until the caller executes or enqueues
 * it.
 */
package com.sytenex.api;

import com.sytenex.POJO.Cads;
import com.sytenex.POJO.Plads;
import com.sytenex.POJO.Prads;
import com.sytenex.POJO.Responses;
import com.sytenex.POJO.Ulads;
import com.sytenex.POJO.Urads;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<List<Ulads>> fetchUserAds(@Url String url);

    @GET
    Call<List<Urads>> fetchRejectedAds(@Url String url);

    @GET
    Call<List<Plads>> fetchProfileList(@Url String url);

    @GET
    Call<List<Prads>> fetchRecommendedAds(@Url String url);

    /**
     * The one call whose response is a single object instead of a list.
     */
    @GET
    Call<Cads> fetchCategoryAds(@Url String url);

    @GET
    Call<List<Responses>> fetchResponses(@Url String url);

}
