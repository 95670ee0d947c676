/*
 * A Google API client library JSON client for the messaging service: every request path sits below
 * rootUrl plus messaging/v1/. Instances come only from Builder, since the constructor is
 * package-private.
 */
package com.quaroro.client.backendgcm.messaging;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * Client of the messaging endpoint that MessagingRequest is sent through.
 */
public class Messaging extends AbstractGoogleJsonClient {

  public static final String DEFAULT_SERVICE_PATH = "messaging/v1/";

  Messaging(Builder builder) {
    super(builder);
  }

  public static final class Builder extends AbstractGoogleJsonClient.Builder {

    /**
     * @param rootUrl the endpoint's root URL, such as https://host/_ah/api/
     */
    public Builder(HttpTransport transport, JsonFactory jsonFactory, String rootUrl,
        HttpRequestInitializer httpRequestInitializer) {
      // The last argument, false, turns off the legacy data wrapper, so JSON bodies are not nested
      // under a data field.
      super(transport, jsonFactory, rootUrl, DEFAULT_SERVICE_PATH, httpRequestInitializer, false);
    }

    @Override
    public Messaging build() {
      return new Messaging(this);
    }
  }
}
