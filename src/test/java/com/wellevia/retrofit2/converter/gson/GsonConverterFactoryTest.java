/*
 * Round-trips an object through the Retrofit converters that GsonConverterFactory.create provides.
 * The request converter turns it into a JSON body, the body is read back as a String, and the
 * response converter rebuilds the object; the fields must survive, including non-ASCII text. A
 * body with extra content after the JSON object must be rejected.
 */
package com.wellevia.retrofit2.converter.gson;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonIOException;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Converter;
import retrofit2.Retrofit;

@RunWith(RobolectricTestRunner.class)
public class GsonConverterFactoryTest {

    /**
     * Plain fields with no annotations, so Gson maps them by field name.
     */
    static class Role {
        String name;
        int level;
    }

    @Test
    public void convertsBodiesBothWays() throws Exception {
        // The base URL is never contacted; Retrofit only needs one in order to build.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("http://127.0.0.1/")
                .addConverterFactory(GsonConverterFactory.create()).build();
        Converter<Role, RequestBody> request = retrofit.requestBodyConverter(Role.class, new Annotation[0], new Annotation[0]);
        Converter<ResponseBody, Role> response = retrofit.responseBodyConverter(Role.class, new Annotation[0]);
        Role role = new Role();
        // A non-ASCII name checks that the body is written and read back as UTF-8.
        role.name = "\u52c7\u8005";
        role.level = 3;

        RequestBody body = request.convert(role);
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        String json = buffer.readUtf8();
        // The request body declares its UTF-8 charset explicitly.
        assertEquals("application/json; charset=UTF-8", body.contentType().toString());
        Role back = response.convert(ResponseBody.create(MediaType.get("application/json"), json));
        assertEquals(role.name, back.name);
        assertEquals(3, back.level);

        try {
            // Either exception type counts, because the trailing {} may surface as an IOException
            // or as Gson's JsonIOException.
            response.convert(ResponseBody.create(MediaType.get("application/json"), json + "{}"));
            throw new AssertionError("trailing content accepted");
        } catch (IOException | JsonIOException expected) {
        }
    }
}
