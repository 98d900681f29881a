/*
 * Declares an empty class with no fields or methods.
 */
package mx.talrilix.model;

public class UserList {
}
