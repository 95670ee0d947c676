package com.quaroro.client.backendgcm.messaging;

import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;

/**
 * Abstract base class for Messaging requests.
 */
public abstract class MessagingRequest<T>
    extends AbstractGoogleJsonClientRequest<T> {

  /**
   * @param client Google client
   * @param method HTTP Method
   * @param uriTemplate URI template for the path relative to the base URL
   * @param content A POJO that can be serialized into JSON or {@code null} for none
   * @param responseClass response class to parse into
   */
  public MessagingRequest(
      Messaging client, String method, String uriTemplate, Object content, Class<T> responseClass) {
    // responseClass fixes the type the response is parsed into.
    super(client, method, uriTemplate, content, responseClass);
  }


  /** Error format. */
  @com.google.api.client.util.Key
  private String alt;


  /** Selector specifying which fields to include in a partial response. */
  @com.google.api.client.util.Key
  private String fields;


  /** API key. */
  @com.google.api.client.util.Key
  private String key;


  /** OAuth 2.0 token for the current user. */
  @com.google.api.client.util.Key("oauth_token")
  private String oauthToken;


  /** Returns response with indentations and line breaks. */
  @com.google.api.client.util.Key
  private Boolean prettyPrint;


  /** Available to use for quota purposes for server-side applications. */
  @com.google.api.client.util.Key
  private String quotaUser;


  /** IP address of the site where the request originates. */
  @com.google.api.client.util.Key
  private String userIp;


  /** Error format. */
  public String getAlt() {
    return alt;
  }


  /** Error format. */
  public MessagingRequest<T> setAlt(String alt) {
    // Every setter returns this so calls chain. A @Key field left null is not sent as a query
    // parameter.
    this.alt = alt;
    return this;
  }


  /** Selector specifying which fields to include in a partial response. */
  public String getFields() {
    return fields;
  }


  /** Selector specifying which fields to include in a partial response. */
  public MessagingRequest<T> setFields(String fields) {
    this.fields = fields;
    return this;
  }


  /** API key. */
  public String getKey() {
    return key;
  }


  /** API key. */
  public MessagingRequest<T> setKey(String key) {
    this.key = key;
    return this;
  }


  /** OAuth 2.0 token for the current user. */
  public String getOauthToken() {
    return oauthToken;
  }


  /** OAuth 2.0 token for the current user. */
  public MessagingRequest<T> setOauthToken(String oauthToken) {
    // Sent as the query parameter "oauth_token", the name given in its @Key, not as "oauthToken".
    this.oauthToken = oauthToken;
    return this;
  }


  /** Returns response with indentations and line breaks. */
  public Boolean getPrettyPrint() {
    return prettyPrint;
  }


  /** Returns response with indentations and line breaks. */
  public MessagingRequest<T> setPrettyPrint(Boolean prettyPrint) {
    // Boxed so that null can mean the parameter is left out and the server default applies.
    this.prettyPrint = prettyPrint;
    return this;
  }


  /** Available to use for quota purposes for server-side applications. */
  public String getQuotaUser() {
    return quotaUser;
  }


  /** Available to use for quota purposes for server-side applications. */
  public MessagingRequest<T> setQuotaUser(String quotaUser) {
    this.quotaUser = quotaUser;
    return this;
  }


  /** IP address of the site where the request originates. */
  public String getUserIp() {
    return userIp;
  }


  /** IP address of the site where the request originates. */
  public MessagingRequest<T> setUserIp(String userIp) {
    this.userIp = userIp;
    return this;
  }

  @Override
  public final Messaging getAbstractGoogleClient() {
    // The cast holds because the only constructor takes a Messaging client.
    return (Messaging) super.getAbstractGoogleClient();
  }

  /**
   * These overrides only narrow the return type to MessagingRequest<T>, so chained calls keep the
   * setters above.
   */
  @Override
  public MessagingRequest<T> setDisableGZipContent(boolean disableGZipContent) {
    return (MessagingRequest<T>) super.setDisableGZipContent(disableGZipContent);
  }

  @Override
  public MessagingRequest<T> setRequestHeaders(HttpHeaders headers) {
    return (MessagingRequest<T>) super.setRequestHeaders(headers);
  }

  @Override
  public MessagingRequest<T> set(String parameterName, Object value) {
    // Sets any parameter by name, including those declared with @Key above.
    return (MessagingRequest<T>) super.set(parameterName, value);
  }
}
