// Stand-in for the Umeng share service's request type: own code written from the app's calls.
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
