package welmefen.parser.html;

/**
 * The result of reading or writing a document.
 */
public final class RStatus
{
	public static final RStatus Ok = new RStatus("Ok");
	public static final RStatus Failure = new RStatus("Failure");

	private final String mName;

	private RStatus(String name) {
		mName = name;
	}

	public String toString() {
		return mName;
	}
}
