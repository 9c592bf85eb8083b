/*
 * Stand-in for the five-stars rating library's NegativeReviewListener (not the real library).
 */
package angtrim.com.fivestarslibrary;

public interface NegativeReviewListener {
    void onNegativeReview(int stars);
}
