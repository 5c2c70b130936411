/*
 * A screen helper with two calls, start and destroy; ViewScreenController logs one event for each.
 */
package megabyte.tdm.screen;

public interface ScreenController {
    void start();

    void destroy();
}
