package app.http;

import okhttp3.d0_2;
import okhttp3.e0_2;

public class BodyStringMapper implements ResponseMapper {

  @Override
  public String mapResponse(d0_2 response) {
    e0_2 body = response.c();
    // A null result from c() maps to null instead of throwing.
    if (body == null) {
      return null;
    }
    return body.n();
  }
}
