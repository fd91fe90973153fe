/*
 * Builds a lookup from numeric error codes to string resource ids for the messages shown to users.
 * Each call to getInstance creates a fresh HashMap, so a caller that changes its copy affects no
 * other caller. A code not listed returns null from get, so callers must handle that case before
 * using the id.
 */
package com.norvovex.app.utils;

import android.annotation.SuppressLint;

import com.norvovex.app.hro.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lint suggests SparseArray for Integer keys; the warning is suppressed because a Map is returned.
 */
@SuppressLint("UseSparseArrays")
public class ErrorsMap {
	public static Map<Integer,Integer> getInstance(){
		Map<Integer,Integer> errors = new HashMap<Integer, Integer>();
		errors.put(0, R.string.error_code_0);
		
		errors.put(200, R.string.error_code_200);
		
		errors.put(500, R.string.error_code_500);
		
		errors.put(401, R.string.error_code_401);
		
		errors.put(403, R.string.error_code_403);
		
		errors.put(404, R.string.error_code_404);
		
		errors.put(4101, R.string.error_code_4101);

		errors.put(4102, R.string.error_code_4102);

		errors.put(4201, R.string.error_code_4201);

		errors.put(4202, R.string.error_code_4202);

		errors.put(4203, R.string.error_code_4203);

		errors.put(4204, R.string.error_code_4204);

		errors.put(4301, R.string.error_code_4301);

		errors.put(4302, R.string.error_code_4302);

		errors.put(4303, R.string.error_code_4303);

		errors.put(4304, R.string.error_code_4304);

		errors.put(4305, R.string.error_code_4305);

		errors.put(900, R.string.error_code_900);

		errors.put(901, R.string.error_code_901);

		errors.put(902, R.string.error_code_902);

		errors.put(903, R.string.error_code_903);

		errors.put(904, R.string.error_code_904);

		// Keys are compared as whole ints, so a code such as 535403 and the longer 5354030 are
		// separate entries that share no lookup.
		errors.put(5350, R.string.error_code_5350);
		errors.put(5352, R.string.error_code_5352);
		errors.put(535400, R.string.error_code_535400);
		errors.put(535401, R.string.error_code_535401);
		errors.put(535402, R.string.error_code_535402);
		errors.put(535403, R.string.error_code_535403);
		errors.put(5354030, R.string.error_code_5354030);
		errors.put(535404, R.string.error_code_535404);
		errors.put(535405, R.string.error_code_535405);
		errors.put(5354050, R.string.error_code_5354050);
		errors.put(5354051, R.string.error_code_5354051);
		errors.put(5354052, R.string.error_code_5354052);
		errors.put(535406, R.string.error_code_535406);
		errors.put(535407, R.string.error_code_535407);
		errors.put(5354070, R.string.error_code_5354070);
		errors.put(5354071, R.string.error_code_5354071);
		errors.put(5354072, R.string.error_code_5354072);
		errors.put(5354073, R.string.error_code_5354073);
		errors.put(535408, R.string.error_code_535408);
		
		errors.put(4501, R.string.error_code_4501);
		
		errors.put(535500, R.string.error_code_535500);
		
		errors.put(4601, R.string.error_code_4601);
		
		// The last keys map to resources spelled "errer_code"; those are the actual resource names
		// and must be kept as written.
		errors.put(1, R.string.error_code_1);
		errors.put(4701, R.string.errer_code_4701);
		errors.put(4702, R.string.errer_code_4702);
		errors.put(4801, R.string.errer_code_4801);
		errors.put(4802, R.string.errer_code_4802);
		errors.put(4803, R.string.errer_code_4803);
		errors.put(4811, R.string.errer_code_4811);
		errors.put(4812, R.string.errer_code_4812);
		errors.put(4813, R.string.errer_code_4813);
		
		return errors;
	}
}
