package com.melberio.estimationpro.responsemodel;

import com.melberio.estimationpro.utils.RetrofitClientInstance;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {
    /**
     * Reads the error body with the same converter as the successful answers. A body that is not
     * an APIError gives one whose errors() is the HTTP message.
     */
    public static APIError parseError(Response<?> response) {
        Converter<ResponseBody, APIError> converter = RetrofitClientInstance.getRetrofitInstance()
                .responseBodyConverter(APIError.class, new Annotation[0]);
        try {
            APIError error = converter.convert(response.errorBody());
            if (error != null && error.errors() != null) {
                return error;
            }
        } catch (IOException | RuntimeException e) {
            // falls through to the status line
        }
        return new APIError(response.code() + " " + response.message());
    }
}
