/*
 * Stand-in for the account sign-in (OAuth2) server, not the production server. Its authorize page
 * signs the user in at once and redirects to the app's redirect URI with a code it issued; its
 * token endpoint exchanges each issued code, once, for an access token.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SignIn {

    /** Where the sign-in requests land on the stand-in server: "/" + host + "/auth/". */
    static final String PATH = "/api.screenname.garrobex.com/auth/";

    private final Set<String> mIssuedCodes = new HashSet<>();
    private int mIssued;

    /** path is what follows PATH: "authorize" or "access_token". */
    synchronized void handle(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
        // The authorize step accepts any redirect_uri without checking client_id, response_type or
        // a registered URI, and leaves out any state parameter, which RFC 6749 requires an
        // authorization server to return with the code.
        if (path.equals("authorize") && query.get("redirect_uri") != null) {
            String code = "code-" + (++mIssued);
            mIssuedCodes.add(code);
            exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?code=" + code);
            StandInServer.send(exchange, 302);
        } else if (path.equals("access_token") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = StandInServer.query(new String(StandInServer.read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            // Client credentials and the redirect_uri are not checked here, though an OAuth2 token
            // endpoint checks them.
            if ("authorization_code".equals(form.get("grant_type")) && mIssuedCodes.remove(form.get("code"))) {
                StandInServer.send(exchange, 200, "application/json", new JSONObject()
                        .put("access_token", "aol-" + (++mIssued)).put("token_type", "Bearer").toString());
            } else {
                StandInServer.send(exchange, 400, "application/json", new JSONObject().put("error", "invalid_grant").toString());
            }
        } else {
            StandInServer.send(exchange, 404, "text/plain", "not found");
        }
    }
}
