package cloudapi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * For fire-and-forget cloud calls: both the response and the failure are ignored.
 */
public final class NoOpCallback<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
    }
}
