// Stand-in for an injection library's factory type (itself a provider), under the name that the code uses.
package dt;

public interface d_2<T> extends i_2<T> {
}
