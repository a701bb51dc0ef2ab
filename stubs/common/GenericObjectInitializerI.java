// Stand-in for the administration host's common.GenericObjectInitializerI (host not available): initializes an object of a vector.
package common;

public interface GenericObjectInitializerI {
    void construct(ObjectDataInterface o);
}
