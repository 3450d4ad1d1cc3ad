package http.uri.builder;

import java.net.URISyntaxException;

import org.apache.http.client.utils.URIBuilder;

/** Stand-in for the URL-with-query builder library: hands the work on to httpclient's URIBuilder. */
public class QueryUrlBuilder extends URIBuilder {
    public QueryUrlBuilder(String base) throws URISyntaxException {
        super(base);
    }
}
