/*
 * Retrofit GET to the URL given per call, parsed into a CatList list.
 */
package com.sytenex;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface CategoryService {
    @GET
    Call<List<CatList>> fetchCategories(@Url String url);
}
