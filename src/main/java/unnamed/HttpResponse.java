/*
 * The answer to one HttpClient request: status code, the Set-Cookie values, the Location header
 * ("" when none) and the body bytes.
 */
package unnamed;

import java.util.ArrayList;

public final class HttpResponse {
    public final int status;
    public final ArrayList<String> cookies;
    public final String location;
    public final byte[] body;

    public HttpResponse(int status, ArrayList<String> cookies, String location, byte[] body) {
        this.status = status;
        this.cookies = cookies;
        this.location = location;
        this.body = body;
    }
}
