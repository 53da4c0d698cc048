// Backend stand-in (test code, not the app's): one route of the app's PHP backend.
package backend;

public interface Route {
    Reply handle(Request r) throws Exception;
}
