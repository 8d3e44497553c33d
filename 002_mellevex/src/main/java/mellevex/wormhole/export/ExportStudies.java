package mellevex.wormhole.export;

/** PLACEHOLDER: to be written (issue 5) */
public class ExportStudies {

	public static void main(String[] args) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}
}
