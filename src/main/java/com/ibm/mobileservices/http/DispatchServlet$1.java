/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.ibm.mobileservices.http;

class DispatchServlet$1 {
}
