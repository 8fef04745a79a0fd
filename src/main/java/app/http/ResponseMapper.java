package app.http;

import okhttp3.d0_2;

public interface ResponseMapper {

  /**
   * Implementations may return null, as BodyStringMapper does when there is no body.
   */
  Object mapResponse(d0_2 response);
}
