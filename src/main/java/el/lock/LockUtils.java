package el.lock;

import java.util.List;

public class LockUtils {

	/** The stored key: the chosen cell ids, one digit each, in drawing order. */
	public static String listToString(List<Integer> list) {
		StringBuilder key = new StringBuilder();
		for (Integer id : list) {
			key.append(id);
		}
		return key.toString();
	}
}
