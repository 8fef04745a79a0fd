package app.http;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class BodyStringMapper implements ResponseMapper {

  @Override
  public String mapResponse(Response response) throws IOException {
    ResponseBody body = response.body();
    // A null result from body() maps to null instead of throwing.
    if (body == null) {
      return null;
    }
    return body.string();
  }
}
