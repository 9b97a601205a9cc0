// Stand-in for the Facebook SDK's GraphResponse: the answer of a stand-in graph request (its JSON
// is handed to the callback directly).
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
