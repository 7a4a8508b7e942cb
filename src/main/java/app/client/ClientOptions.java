/*
 * Declares an empty settings class that has no fields or methods.
 */
package app.client;

public class ClientOptions {

  
}
