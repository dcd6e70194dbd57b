package com.selvovia.dao.net;

import com.sun.corba.se.impl.orbutil.threadpool.TimeoutException;

import io.github.resilience4j.circuitbreaker.CircuitBreakerConfig;
import io.github.resilience4j.retry.Retry;
import io.github.resilience4j.retry.RetryConfig;
import io.github.resilience4j.retry.RetryRegistry;

import java.io.IOException;
import java.time.Duration;
import java.util.function.Supplier;

import javax.xml.ws.WebServiceException;

import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs HTTP calls through one resilience4j Retry instance, which every caller of this object
 * shares.
 */
public class RetryerImpl {

	CircuitBreakerConfig circuitBreakerConfig = CircuitBreakerConfig.custom() // Configure failure percentage, wait duration in open state, and sliding window size
			.failureRateThreshold(55) // 55% neuspjelih poziva otvara prekidac
			.waitDurationInOpenState(Duration.ofMillis(500))
			.permittedNumberOfCallsInHalfOpenState(25) // 25 test reqs da se utvrdi da li je back up
			.slidingWindowSize(4).recordExceptions(IOException.class, TimeoutException.class, HttpHostConnectException.class, RuntimeException.class)
			.ignoreExceptions(ClientProtocolException.class)
			.build();

	/**
	 * Up to 5 attempts in all, 500 ms apart. A 5xx result is drained and retried; after the last
	 * attempt it is returned, and checkResponseStatus then throws.
	 */
	RetryConfig retryConfig = RetryConfig.custom().maxAttempts(5).waitDuration(Duration.ofMillis(500))
			.retryOnResult(response -> ((CloseableHttpResponse) response).getStatusLine().getStatusCode() >= 500 && otpusti((CloseableHttpResponse) response))
			.retryOnException(e -> e instanceof WebServiceException).retryExceptions(IOException.class, TimeoutException.class, HttpHostConnectException.class, RuntimeException.class)
			.ignoreExceptions(ClientProtocolException.class).build();

	RetryRegistry registry = RetryRegistry.of(retryConfig);
	Retry retry = registry.retry("name1");

	public RetryerImpl() {
	}

	// 5xx odgovor se otpusta prije ponavljanja, inace zauzima vezu iz poola; status ostaje za checkResponseStatus
	private static boolean otpusti(CloseableHttpResponse response) {
		EntityUtils.consumeQuietly(response.getEntity());
		return true;
	}

	/**
	 * Checked exceptions from execute are rethrown as RuntimeException, and the retry config lists
	 * RuntimeException, so connection failures are retried. Every attempt re-sends the same
	 * request object, so its entity must be repeatable.
	 */
	public CloseableHttpResponse performRequest(CloseableHttpClient client, final HttpRequest req) {
		Supplier<CloseableHttpResponse> supplier = () -> {
			try {
				// The request must be an HttpUriRequest. HttpGet, HttpPost and HttpPut all are.
				return client.execute((HttpUriRequest)req);
			} catch (ClientProtocolException e1) {
				throw new RuntimeException(e1);
			} catch (IOException e1) {
				throw new RuntimeException(e1);
			}
		};

		// Decorate the request call with retry
		supplier = Retry.decorateSupplier(retry, supplier);

		// Execute the decorated supplier (it already retries)
		return supplier.get();
	}

}
