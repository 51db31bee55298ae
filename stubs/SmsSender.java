/**
 * Stand-in for the SMS gateway: the phone's messaging service and the operator billing behind
 * it, which the game pays through and which is not rebuilt. GameData.sendSms hands it the number
 * and the command text of a purchase. It sends nothing and answers unpaid: isSent() stays false,
 * so every offer counts down and ends on its failure screen.
 */
public final class SmsSender
{
	/** Only tests set this, to see a purchase succeed. Nothing in the game sets it. */
	public static volatile boolean paid = false;

	final String number;
	final String text;

	/** Starts the send of text to number. */
	SmsSender(String number, String text)
	{
		this.number = number;
		this.text = text;
	}

	/** Whether the message went out, i.e. the purchase was paid. */
	public boolean isSent()
	{
		return paid;
	}
}
