/*
 * Wraps one DICOM store of the cloud healthcare service. Each public call builds a DICOMweb URL
 * under the store's base, sends it through a single shared HTTP client and adds a bearer token
 * taken from lazily created credentials. Searches go through search(), which turns a 204 reply or
 * an empty body into "[]". Store, retrieve and delete calls check the status themselves. A failure
 * becomes an Exception carrying the operation, the status line and the reply body.
 */
package com.calretro.cloud.pacs;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import mellevex.dicom.DicomTag;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * One DICOM store of the cloud healthcare service, reached through its DICOMweb interface
 * (QIDO-RS search, WADO-RS retrieve, STOW-RS store, delete). The store is named by its path
 * "projects/../locations/../datasets/../dicomStores/.."; calls carry an access token of the
 * Application Default Credentials. GCLOUD_HEALTHCARE_URL sets the service's address.
 */
public class CloudDicomStore
{
	/**
	 * This is sent as Accept on searches and stores, so replies come back as DICOM JSON.
	 */
	private static final String DICOM_JSON = "application/dicom+json";

	private final String dicomWebUrl;
	/**
	 * A single client serves every call of this store object.
	 */
	private final CloseableHttpClient httpClient = HttpClients.createDefault();
	/**
	 * This is created on first use inside getAccessToken and reused after that.
	 */
	private GoogleCredentials credentials = null;

	public CloudDicomStore(String dicomStorePath)
	{
		String serviceUrl = Utils.GetEnv("GCLOUD_HEALTHCARE_URL", "https://healthcare.googleapis.com/v1");
		if(serviceUrl.endsWith("/")) {
			serviceUrl = serviceUrl.substring(0, serviceUrl.length() - 1);
		}
		this.dicomWebUrl = serviceUrl + "/" + dicomStorePath + "/dicomWeb/";
	}

	/**
	 * Synchronized so concurrent callers create the credentials only once. Every call checks
	 * expiry and refreshes the token before handing it out.
	 */
	private synchronized String getAccessToken() throws IOException
	{
		if(credentials == null) {
			credentials = GoogleCredentials.getApplicationDefault()
					.createScoped(Collections.singleton("https://www.googleapis.com/auth/cloud-platform"));
		}
		credentials.refreshIfExpired();
		return credentials.getAccessToken().getTokenValue();
	}

	private URIBuilder uri(String dicomWebPath) throws Exception
	{
		// Leading slashes are stripped because the base already ends in "/". Both "/studies" and
		// "studies" therefore give ".../dicomWeb/studies".
		while(dicomWebPath.startsWith("/")) {
			dicomWebPath = dicomWebPath.substring(1);
		}
		return new URIBuilder(dicomWebUrl + dicomWebPath);
	}

	/**
	 * The token is fetched on every request, so a long-lived store object picks up refreshed
	 * tokens.
	 */
	private HttpResponse execute(HttpUriRequest request) throws IOException
	{
		request.setHeader("Authorization", "Bearer " + getAccessToken());
		return httpClient.execute(request);
	}

	private static int status(HttpResponse response)
	{
		return response.getStatusLine().getStatusCode();
	}

	/**
	 * A reply without an entity reads as an empty string, so failure messages still build.
	 */
	private static String body(HttpResponse response) throws IOException
	{
		return response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
	}

	/**
	 * For example, a 404 reply to deleteStudy("1.2") gives "DicomStore.deleteStudy(1.2): HTTP/1.1
	 * 404 Not Found " followed by the body.
	 */
	private static String failure(String what, HttpResponse response) throws IOException
	{
		return "DicomStore." + what + ": " + response.getStatusLine().toString() + " " + body(response);
	}

	/**
	 * Each tag becomes eight hex digits, group then element, joined by commas. Group 0x10 with
	 * element 0x20 gives "00100020". An empty array gives "", and callers then omit includefield.
	 */
	private static String tagList(DicomTag[] tags)
	{
		StringBuilder sb = new StringBuilder();
		for(DicomTag tag : tags) {
			if(sb.length() > 0) {
				sb.append(',');
			}
			sb.append(String.format("%04X%04X", tag.getGroup(), tag.getElement()));
		}
		return sb.toString();
	}

	/** A QIDO-RS search: the JSON array of the matches, "[]" when there is none. */
	private String search(URI uri, String what) throws Exception
	{
		HttpGet get = new HttpGet(uri);
		get.setHeader("Accept", DICOM_JSON);
		HttpResponse response = execute(get);
		// The 204 entity is consumed so the connection can be reused. A 204 counts as no match,
		// not as a failure.
		if(status(response) == 204) {
			EntityUtils.consumeQuietly(response.getEntity());
			return "[]";
		}
		if(status(response) != 200) {
			throw new Exception(failure(what, response));
		}
		String json = body(response);
		// A body of only whitespace is also treated as no match.
		return json.trim().isEmpty() ? "[]" : json;
	}

	/**
	 * A reply that is an object rather than an array counts as no match. A body that is not JSON
	 * makes the parser throw.
	 */
	private static boolean hasMatch(String json)
	{
		JsonElement root = JsonParser.parseString(json);
		return root.isJsonArray() && root.getAsJsonArray().size() > 0;
	}

	// ---------------------------------------------------------------- search

	public String searchForInstances(String dicomWebPath, Map<String, String> params) throws Exception
	{
		URIBuilder builder = uri(dicomWebPath);
		for(Map.Entry<String, String> param : params.entrySet()) {
			// Entries with an empty key are dropped, while their values are added as they are.
			if(!param.getKey().isEmpty()) {
				builder.addParameter(param.getKey(), param.getValue());
			}
		}
		return search(builder.build(), "searchForInstances(" + dicomWebPath + ")");
	}

	public String getObjectMetadataJson(String study, String instance, String includefield) throws Exception
	{
		URIBuilder builder = uri("studies/" + study + "/instances").addParameter("SOPInstanceUID", instance);
		if(includefield != null && !includefield.isEmpty()) {
			builder.addParameter("includefield", includefield);
		}
		return search(builder.build(), "getObjectMetadataJson(" + study + ", " + instance + ")");
	}

	public String getObjectMetadataJson(String study, String instance, DicomTag[] tags) throws Exception
	{
		return getObjectMetadataJson(study, instance, tagList(tags));
	}

	/** The metadata of every instance of the study, as a JSON array. */
	public String getStudyMetadataJson(String study, String includefield) throws Exception
	{
		URIBuilder builder = uri("studies/" + study + "/instances");
		if(includefield != null && !includefield.isEmpty()) {
			builder.addParameter("includefield", includefield);
		}
		return search(builder.build(), "getStudyMetadataJson(" + study + ")");
	}

	public String getStudyMetadataJson(String study, DicomTag[] tags) throws Exception
	{
		return getStudyMetadataJson(study, tagList(tags));
	}

	public boolean checkInstanceExist(String study, String instance) throws Exception
	{
		// includefield limits the reply to one attribute, since only whether a match exists
		// matters here.
		return hasMatch(search(uri("studies/" + study + "/instances").addParameter("SOPInstanceUID", instance)
				.addParameter("includefield", "00080018").build(), "checkInstanceExist(" + study + ", " + instance + ")"));
	}

	public boolean checkStudyExist(String study) throws Exception
	{
		return hasMatch(search(uri("studies").addParameter("StudyInstanceUID", study).build(),
				"checkStudyExist(" + study + ")"));
	}

	// ---------------------------------------------------------------- store

	/** STOW-RS of one Part 10 file; the reply is handed back as it is, whatever its status. */
	public HttpResponse storeInstance(String dicomFilePath, long contentLength) throws Exception
	{
		// The file is closed after post has already buffered the reply, so the returned response
		// can still be read.
		try (FileInputStream in = new FileInputStream(dicomFilePath)) {
			return post(in, contentLength);
		}
	}

	/** STOW-RS of one Part 10 stream; any status but 200 throws. Returns the reply body. */
	public String storeInstance(InputStream dicomStream, long contentLength) throws Exception
	{
		// post has already buffered the body, so reading it after the status check still works.
		HttpResponse response = post(dicomStream, contentLength);
		if(status(response) != 200) {
			throw new Exception(failure("storeInstance(" + contentLength + " bytes)", response));
		}
		return body(response);
	}

	private HttpResponse post(InputStream dicomStream, long contentLength) throws Exception
	{
		// Both store methods post to the "studies" root. The target study is taken from the file's
		// content.
		HttpPost post = new HttpPost(uri("studies").build());
		post.setHeader("Accept", DICOM_JSON);
		// The given length is sent as the request's content length, so it must match the stream.
		InputStreamEntity entity = new InputStreamEntity(dicomStream, contentLength);
		entity.setContentType("application/dicom");
		post.setEntity(entity);
		HttpResponse response = execute(post);
		if(response.getEntity() != null) {
			// read the reply now, so that it stays readable once the file is closed
			response.setEntity(new org.apache.http.entity.ByteArrayEntity(EntityUtils.toByteArray(response.getEntity())));
		}
		return response;
	}

	// ---------------------------------------------------------------- retrieve

	public void retrieveInstance(String study, String series, String instance, OutputStream out) throws Exception
	{
		HttpGet get = new HttpGet(uri("studies/" + study + "/series/" + series + "/instances/" + instance).build());
		// The wildcard transfer syntax accepts the instance as stored instead of asking the
		// service to convert it.
		get.setHeader("Accept", "application/dicom; transfer-syntax=*");
		HttpResponse response = execute(get);
		if(status(response) != 200) {
			throw new Exception(failure("retrieveInstance(" + study + ", " + series + ", " + instance + ")", response));
		}
		// Only a 200 reply reaches this point, and its body is copied to the caller's stream,
		// which stays open.
		response.getEntity().writeTo(out);
	}

	/** Writes the whole study as multipart/related and returns the reply's content type. */
	public String retrieveStudyMultipart(String study, OutputStream out) throws Exception
	{
		HttpGet get = new HttpGet(uri("studies/" + study).build());
		get.setHeader("Accept", "multipart/related; type=\"application/dicom\"; transfer-syntax=*");
		HttpResponse response = execute(get);
		if(status(response) != 200) {
			throw new Exception(failure("retrieveStudyMultipart(" + study + ")", response));
		}
		response.getEntity().writeTo(out);
		// A reply without Content-Type gives "", even though the body has already been written.
		Header contentType = response.getFirstHeader("Content-Type");
		return contentType == null ? "" : contentType.getValue();
	}

	// ---------------------------------------------------------------- delete

	/** Deletes one instance and returns the HTTP status of the delete; the caller judges it. */
	public int deleteInstance(String study, String series, String instance) throws Exception
	{
		HttpResponse response = execute(new HttpDelete(uri("studies/" + study + "/series/" + series + "/instances/" + instance).build()));
		// The body is discarded so the connection is freed. Any status is returned, including
		// errors.
		EntityUtils.consumeQuietly(response.getEntity());
		return status(response);
	}

	public void deleteStudy(String study) throws Exception
	{
		delete(uri("studies/" + study).build(), "deleteStudy(" + study + ")");
	}

	private void delete(URI uri, String what) throws Exception
	{
		HttpResponse response = execute(new HttpDelete(uri));
		// Any 2xx counts as success, while every other status throws with the reply's text.
		if(status(response) < 200 || status(response) >= 300) {
			throw new Exception(failure(what, response));
		}
		EntityUtils.consumeQuietly(response.getEntity());
	}
}
