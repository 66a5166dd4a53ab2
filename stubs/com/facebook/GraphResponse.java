// Stand-in for Facebook's Graph API response (a sign-in service that cannot be reached here).
package com.facebook;

public class GraphResponse {
}
