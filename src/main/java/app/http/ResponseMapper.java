/*
 * Maps an OkHttp Response to an object, possibly throwing IOException.
 */
package app.http;

import java.io.IOException;

import okhttp3.Response;

public interface ResponseMapper {

  Object mapResponse(Response response) throws IOException;
}
