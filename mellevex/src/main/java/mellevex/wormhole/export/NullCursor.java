package mellevex.wormhole.export;

/**
 * The cursor of a list that cannot be resumed: it holds no position.
 */
public class NullCursor extends Cursor {

	@Override
	void toInfo(ExportInfo info) {
	}

	@Override
	boolean fromInfo(ExportInfo info) {
		return true;
	}

	@Override
	public String toString() {
		return "none";
	}
}
