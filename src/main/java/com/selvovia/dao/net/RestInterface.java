/*
 * Static JSON-over-HTTP client: each public method builds a GET, POST, PUT or DELETE request and
 * adds the auth header with the logged user's UUID whenever setLoggedUser has stored a non-null
 * user. Bodies are written and replies parsed by one shared Jackson mapper. GET, POST and PUT go
 * through the shared RetryerImpl, while DELETE calls the client directly. Each call opens its own
 * HTTP client and closes the response and client before returning, and checkResponseStatus turns
 * any 4xx or 5xx status into a RuntimeException. ValueObject bodies are flattened first, so nested
 * objects are sent as their sifra.
 */
package com.selvovia.dao.net;

import com.selvovia.dao.DAOFactory;
import com.selvovia.dao.ValueObject;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class RestInterface {

	private static final String X_ROBNO_AUTH = "X-robno-auth";

	private static final String CONTENT_TYPE = "content-type";

	private static final String APPLICATION_JSON = "application/json";

	private static ObjectMapper mapper = null;
	
	/**
	 * One retryer instance serves every request from every caller.
	 */
	private static RetryerImpl retryer = null;

	static {
		mapper = new ObjectMapper();
		// With this feature an empty JSON string in a field of object type is read as null instead
		// of failing to map.
		mapper.enable(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT);
		retryer = new RetryerImpl();
	}

	/**
	 * Static and shared by all callers. While it is null, requests are sent without the auth
	 * header.
	 */
	private static Korisnik loggedUser = null;

	public static void setLoggedUser(Korisnik user) {
		loggedUser = user;
	}

	/**
	 * The status is checked inside issueGetReq, so 4xx/5xx replies throw before any JSON parsing.
	 * The finally block tests response for null because issueGetReq may throw before assigning it.
	 */
	public static <T> T restGet(Class<T> klass, String url) throws Exception {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			response = issueGetReq(url, httpClient);

			// convert json answeto POJO
			HttpEntity httpEntity = response.getEntity();
			String apiOutput = EntityUtils.toString(httpEntity);
			return mapper.readValue(apiOutput, klass);
		} finally {
			
			if(response!=null) {
				response.close();
			}
			
			httpClient.close();
		}
	}

	public static <T> List<T> restGetList(Class<T> klass, String url) throws Exception {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			response = issueGetReq(url, httpClient);

			// convert json answeto POJO
			HttpEntity httpEntity = response.getEntity();
			String apiOutput = EntityUtils.toString(httpEntity);
			// A collection type is built so Jackson creates klass elements rather than generic
			// maps. For example, a reply of [{...},{...}] becomes a List of two klass objects.
			return mapper.readValue(apiOutput, mapper.getTypeFactory().constructCollectionType(List.class, klass));
		} finally {

			if(response!=null) {
				response.close();
			}
			httpClient.close();
		}
	}
	
	

	public static <T> Set<T> restGetSet(Class<T> klass, String url) throws Exception {
		CloseableHttpClient httpClient = HttpClients.createDefault();
		CloseableHttpResponse response = null;
		try {
			response = issueGetReq(url, httpClient);

			// convert json answeto POJO
			HttpEntity httpEntity = response.getEntity();
			String apiOutput = EntityUtils.toString(httpEntity);
			// LinkedHashSet keeps the order of the JSON array and drops elements that are equal by
			// equals().
			return mapper.readValue(apiOutput, mapper.getTypeFactory().constructCollectionType(LinkedHashSet.class, klass));
		} finally {

			if(response!=null) {
				response.close();
			}
			response = null;
			httpClient.close();
		}
	}

	/**
	 * Returns the raw reply body as a string. Error statuses throw RuntimeException from
	 * checkResponseStatus. Serialization and transport IOExceptions are wrapped in
	 * RuntimeException.
	 */
	public static String restPost(Object objekt, String url) {
		String result = "";

		HttpPost post = new HttpPost(url);
		post.addHeader(CONTENT_TYPE, APPLICATION_JSON);
		if (loggedUser != null) {
			post.addHeader(X_ROBNO_AUTH, loggedUser.getUuid().toString());
		}

		if (objekt instanceof ValueObject) {
			objekt = flattenValueObject((ValueObject) objekt);
		}

		ByteArrayOutputStream baout = new ByteArrayOutputStream();
		try {
			mapper.writeValue(baout, objekt);
			post.setEntity(new ByteArrayEntity(baout.toByteArray()));
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				// The retryer may execute the same request several times. ByteArrayEntity can be
				// re-read, so each attempt resends the full body.
				CloseableHttpResponse response = retryer.performRequest(httpClient, post);
				try {
					checkResponseStatus(response);
					result = EntityUtils.toString(response.getEntity());
				} finally {
					if(response!=null) {
						response.close();
					}
				}
			}
		} catch (IOException ex) {
			// Reached by serialization failures and also by I/O errors while sending or reading
			// the reply. Both are rethrown unchecked.
			System.out.println("Problem serializing object into json. Obj: " + objekt + " E: " + ex);
			throw new RuntimeException(ex);
		} finally {
			try {
				baout.close();
			} catch (IOException ex) {

			}
			baout = null;
		}

		return result;
	}
	
	/**
	 * The bytes are sent without conversion. Because the header declares JSON, callers must pass
	 * JSON-encoded bytes.
	 */
	public static String restPost(byte[] objekt, String url) {
		String result = "";

		HttpPost post = new HttpPost(url);
		post.addHeader(CONTENT_TYPE, APPLICATION_JSON);
		if (loggedUser != null) {
			post.addHeader(X_ROBNO_AUTH, loggedUser.getUuid().toString());
		}

		

        try {
			post.setEntity(new ByteArrayEntity(objekt));
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				CloseableHttpResponse response = retryer.performRequest(httpClient, post);
				try {
					checkResponseStatus(response);
					result = EntityUtils.toString(response.getEntity());
				} finally {
					if(response!=null) {
						response.close();
					}
				}
			}
		} catch (IOException ex) {
			System.out.println("Problem sending byte array to rest endpoint -  E: " + ex);
			throw new RuntimeException(ex);
		} 

		return result;
	}

	/**
	 * Statuses below 400 pass. For example, 404 takes the first branch and 503 the second. These
	 * are RuntimeExceptions, so the callers' IOException handlers do not catch them and they reach
	 * the caller.
	 */
	private static void checkResponseStatus(CloseableHttpResponse response) {
		int statusCode = response.getStatusLine().getStatusCode();
		String reasonPhrase = response.getStatusLine().getReasonPhrase();

		// Checking specific status codes
		if (statusCode >= 400 && statusCode < 500) {
			throw new RuntimeException("Request not value status code returned: " + statusCode + " reason: " + reasonPhrase);
		} else if (statusCode >= 500) {
			throw new RuntimeException("Internal server error status code returned: " + statusCode + " reason: " + reasonPhrase);
		}
	}

	/**
	 * Sends objekt as JSON and maps the reply onto klass. An IOException from serializing, sending
	 * or parsing is printed and null is returned instead of an exception. Error statuses still
	 * throw from checkResponseStatus.
	 */
	public static <T> T restQueryAsPost(Class<T> klass, Object objekt, String url) {
		HttpPost post = new HttpPost(url);
		post.addHeader(CONTENT_TYPE, APPLICATION_JSON);
		if (loggedUser != null) {
			post.addHeader(X_ROBNO_AUTH, loggedUser.getUuid().toString());
		}

		if (objekt instanceof ValueObject) {
			objekt = flattenValueObject((ValueObject) objekt);
		}

		StringWriter out = new StringWriter();
		try {

			mapper.writeValue(out, objekt);
			post.setEntity(new StringEntity(out.toString(), StandardCharsets.UTF_8));
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				CloseableHttpResponse response = retryer.performRequest(httpClient, post);
				try {
					checkResponseStatus(response);
					// convert json answeto POJO
					String apiOutput = EntityUtils.toString(response.getEntity());
					// Returning from inside the try still runs the finally that closes the
					// response, then try-with-resources closes the client.
					return mapper.readValue(apiOutput, klass);

				} finally {
					if(response!=null) {
						response.close();
					}
				}
			}
		} catch (IOException ex) {
			System.out.println("Problem serializing object into json. Obj: " + objekt + " E: " + ex);
		} finally {
			try {
				out.close();
				out = null;
			} catch (IOException ex) {

			}
		}

		return null;
	}

	/**
	 * Unlike restPost, the parameter is always a ValueObject, so flattening is unconditional.
	 */
	public static String restPut(ValueObject objekt, String url) {
		String result = "";

		HttpPut put = new HttpPut(url);
		put.addHeader(CONTENT_TYPE, APPLICATION_JSON);
		if (loggedUser != null) {
			put.addHeader(X_ROBNO_AUTH, loggedUser.getUuid().toString());
		}

		objekt = flattenValueObject(objekt);

		StringWriter out = new StringWriter();

		try {
			mapper.writeValue(out, objekt);
			put.setEntity(new StringEntity(out.toString(), StandardCharsets.UTF_8));
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				CloseableHttpResponse response = retryer.performRequest(httpClient, put);
				try {
					checkResponseStatus(response);
					result = EntityUtils.toString(response.getEntity());
				} finally {
					if(response!=null) {
						response.close();
					}
				}
			}
		} catch (IOException ex) {
			System.out.println("Problem serializing object into json. Obj: " + objekt + " E: " + ex);
			throw new RuntimeException(ex);
		} finally {
			try {
				out.close();
			} catch (IOException ex) {

			}
			out = null;
		}

		return result;
	}

	public static String restDelete(String url) {

		String result = "";

		HttpDelete delete = new HttpDelete(url);
		delete.addHeader(CONTENT_TYPE, APPLICATION_JSON);
		if (loggedUser != null) {
			delete.addHeader(X_ROBNO_AUTH, loggedUser.getUuid().toString());
		}

		try {
			try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
				// Executed directly instead of through the retryer, so a delete is attempted only
				// once.
				CloseableHttpResponse response = httpClient.execute(delete);
				try {
					checkResponseStatus(response);
					result = EntityUtils.toString(response.getEntity());
				} finally {
					if(response!=null) {
						response.close();
					}
				}
			}
		} catch (IOException ex) {
			System.out.println("Problem sending delete request  E: " + ex);
			throw new RuntimeException(ex);
		}

		return result;
	}

	/**
	 * Builds a new ValueObject instead of editing the source. Each entry of podaci is copied,
	 * except that ValueObject values are replaced by their getSifra(). For example, {artikl: VO
	 * with sifra 17, kolicina: 3} becomes {artikl: 17, kolicina: 3} plus the branch key. Any
	 * exception is printed and null is returned.
	 */
	private static ValueObject flattenValueObject(ValueObject objekt) {
		ValueObject nvo = new ValueObject();

		Hashtable<String, Object> podaci = objekt.getPodaci();
		// The keys come from a Hashtable enumeration, so entries are copied in hash order, not
		// insertion order.
		Enumeration<String> keys = podaci.keys();
		//loop through all the properties, nested value objects are replaced by their sifra
		try {
			
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();

				Object obj = podaci.get(key);
				if (obj instanceof ValueObject) {
					ValueObject vo = (ValueObject) obj;
					nvo.setValue(key, vo.getSifra());
				} else {
					nvo.setValue(key, obj);
				}
			}

			// Every flattened body also carries the branch code from DAOFactory under
			// _SIFRA_POSLOVNICA.
			nvo.setValue("_SIFRA_POSLOVNICA",DAOFactory.getSifPoslovnice());

			// Column lists, types, descriptors and the audit and status fields are passed from the
			// source to the new object, so the flattened copy keeps them.
			nvo.setKolone(objekt.getKolone());
			nvo.setTipoviKolona(objekt.getTipoviKolona());
			nvo.setDescriptori(objekt.getDescriptori());
			
			nvo.setCreated(objekt.getCreated());
			nvo.setCreatedBy(objekt.getCreatedBy());
			nvo.setLastUpdated(objekt.getLastUpdated());
			nvo.setLastUpdatedBy(objekt.getLastUpdatedBy());
			nvo.setStatus(objekt.getStatus());
			
			return nvo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * GET requests carry no content-type header because they have no body. The response is
	 * returned open, and the calling helper closes it in its finally block.
	 */
	private static CloseableHttpResponse issueGetReq(String url, CloseableHttpClient httpClient) throws IOException, ClientProtocolException {
		HttpGet getRequest = new HttpGet(url);
		if (loggedUser != null) {
			getRequest.setHeader(X_ROBNO_AUTH, loggedUser.getUuid().toString());
		}

		// Issue the request for the resource
		CloseableHttpResponse response = retryer.performRequest(httpClient, getRequest);
		// Checked here so that all three GET helpers throw on 4xx/5xx before trying to parse the
		// body as JSON.
		checkResponseStatus(response);
		return response;
	}
}
