// Stand-in for the Facebook SDK's GraphResponse: the response that comes with a Graph request's
// result. No Graph server is reachable here and nothing reads it, so it carries nothing.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
