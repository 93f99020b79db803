// Stand-in for the Umeng update service's update description: own code written from the app's calls.
package com.umeng.update;

public class UpdateResponse {
}
