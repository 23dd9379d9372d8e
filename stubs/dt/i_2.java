// Stand-in for an injection library's provider type, under the name that the code uses.
package dt;

public interface i_2<T> {
    T get();
}
