// Stand-in for Cordova 2.x's plugin base class (the app defines no plugin).
package org.apache.cordova.api;

public class CordovaPlugin {
}
