/*
 * Stand-in for the five-stars rating library's ReviewListener (not the real library).
 */
package angtrim.com.fivestarslibrary;

public interface ReviewListener {
    void onReview(int stars);
}
