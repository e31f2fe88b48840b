// Stand-in for the Facebook SDK's GraphResponse: the graph service is not reached from here;
// GraphRequest hands one of these, with nothing in it, beside the answer it gives.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
