/*
 * Builds XML request elements for server API messages and reads their replies, including async
 * requests that the server queues and returns in pages of 500 rows. A caller runs appendToXML,
 * sends the XML, then hands the reply's message element to parse. parse checks the result code,
 * passes each body event to the subclass's parseMessage, and moves the status among CREATED,
 * QUEUED, PARSED and ERROR. While an async message stays QUEUED, the next appendToXML sends only
 * its queue id and the next page range instead of the body. Static helpers convert numbers and
 * ISO-like date strings without throwing.
 */
package com.valrilix.cashier.android.networking.api.messages;

import android.text.TextUtils;

import com.valrilix.cashier.android.networking.api.XmlProtocolException;
import com.valrilix.cashier.android.networking.api.parameters.request.RequestParameters;
import com.valrilix.cashier.android.networking.api.parameters.response.ResponseParameters;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;

import ru.mw.util.xml.XMLBuilder;

public abstract class Message<K extends RequestParameters, V extends ResponseParameters> {
	// Список возможных состояний сообщения
	public static enum MessageStatus {
		CREATED, PARSED, QUEUED, ERROR;
		/**
		 * A queue id set here is stored on the enum constant, which every message holding that
		 * status shares; each Message keeps its own id in mQueueID.
		 */
		private Long mQueueID = 0L;

		public MessageStatus setQueueID(Long queueID) {
			mQueueID = queueID;
			return this;
		}
	}

	// Список возможных состояний для асинхронных операций
	private static class AsyncMessageStatuses {
		public static final int QUEUED = 1;
		public static final int IN_PROGRESS = 2;
		public static final int SUCCESS = 3;
		public static final int ERROR = 4;
		public static final int TIMEOUT = 5;
		public static final int ROTTEN = 6;

		// Ошибочные и прочие статусы приводят к исключению
		public static final boolean isFinal(int statusCode) {
			// parse relies on this split: QUEUED and IN_PROGRESS skip the body, SUCCESS lets it be
			// parsed, and the exception from any other code becomes MessageStatus.ERROR.
			switch (statusCode) {
				case QUEUED: return false;
				case IN_PROGRESS: return false;
				case SUCCESS: return true;
				default: throw new IllegalArgumentException("Failure status");
			}
		}
	}

	/**
	 * The async page size.
	 */
	private static final int COUNT = 500;

	/**
	 * Returns defVal for null, non-numeric or out-of-range text, e.g. parseInt("abc", 643) gives
	 * 643; parseDouble and parseLong below behave the same way.
	 */
	public static int parseInt(String s, int defVal) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return defVal;
		}
	}

	public static double parseDouble(String s, double defVal) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return defVal;
		}
	}

	public static long parseLong(String s, long defVal) {
		try {
			return Long.parseLong(s);
		} catch (Exception e) {
			return defVal;
		}
	}

	/**
	 * Example: -19800 seconds gives hours abs(-5)=5 and minutes abs(-330 % 60)=30, so "-05:30";
	 * the sign comes from the whole offset, so -1800 gives "-00:30".
	 */
	public static String GMT(int gmt_offset_sec) {
		// format: +HH:MM
		StringBuilder tzString = new StringBuilder(gmt_offset_sec >= 0 ? "+" : "-");
		int offset_minute_abs = Math.abs(gmt_offset_sec / 60 % 60);
		int offset_hour_abs = Math.abs(gmt_offset_sec / 3600);
		if (offset_hour_abs < 10)
			tzString.append('0');
		tzString.append(offset_hour_abs);
		tzString.append(':');
		if (offset_minute_abs < 10)
			tzString.append('0');
		tzString.append(offset_minute_abs);

		return tzString.toString();
	}

	/**
	 * Offset of the device zone from UTC in milliseconds at that instant, so daylight saving is
	 * included; callers divide by 1000 before calling GMT.
	 */
	public static int gmtOffset(long ms) {
		return timezone().getOffset(ms);
	}

	public static String GMT() {
		return GMT(gmtOffset(System.currentTimeMillis()) / 1000);
	}

	/**
	 * Output shape is yyyy-MM-ddTHH:mm:ss, with +HH:MM appended when gmt is true.
	 */
	public static String datetimeToIsoString(long ms, boolean gmt) {
		// The fields are read in the device time zone, and the offset appended below is that zone's
		// offset at this instant.
		Calendar c = calendar();
		c.setTimeInMillis(ms);

		StringBuilder dt = new StringBuilder();

		int year = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1; parseDate subtracts it again.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		dt.append(year);
		dt.append('-');
		if (month < 10)
			dt.append('0');
		dt.append(month);
		dt.append('-');
		if (day < 10)
			dt.append('0');
		dt.append(day);
		dt.append('T');
		if (hour < 10)
			dt.append('0');
		dt.append(hour);
		dt.append(':');
		if (minute < 10)
			dt.append('0');
		dt.append(minute);
		dt.append(':');
		if (second < 10)
			dt.append('0');
		dt.append(second);

		if (gmt) {
			dt.append(GMT(gmtOffset(ms) / 1000));
		}

		return dt.toString();
	}

	public static String datetimeToIsoString(java.util.Date date) {
		return datetimeToIsoString(date.getTime(), true);
	}

	private static TimeZone timezone() {
		return TimeZone.getDefault();
	}

	private static Calendar calendar() {
		return Calendar.getInstance(timezone());
	}

	/**
	 * Reads fixed positions of a yyyy-MM-ddTHH:mm:ss string in the device time zone. The separator
	 * characters are not checked, and anything after position 19, such as an offset, is ignored.
	 * Null, empty, too short or non-numeric input yields Date(0) instead of an exception.
	 */
	public static java.util.Date parseDate(String dt) {
		if (dt == null || dt.length() == 0)
			return new java.util.Date(0);

		try {
			Calendar c = calendar();

			int year = Integer.parseInt(dt.substring(0, 4));
			int month = Integer.parseInt(dt.substring(5, 7));
			int day = Integer.parseInt(dt.substring(8, 10));
			int hour = Integer.parseInt(dt.substring(11, 13));
			int minute = Integer.parseInt(dt.substring(14, 16));
			int second = Integer.parseInt(dt.substring(17, 19));

			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DATE, day);

			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
			// The calendar starts at the current time, so milliseconds are cleared to keep them
			// out of the result.
			c.set(Calendar.MILLISECOND, 0);

			return c.getTime();
		} catch (Exception e) {
			return new java.util.Date(0);
		}

	}

	/**
	 * Starts as CREATED and is changed only by parse; getAsyncMessageID returns a value only while
	 * it is QUEUED.
	 */
	private MessageStatus mMessageStatus = MessageStatus.CREATED;
	// Используется для асинхронных сообщений
	private int mIndex = 0;
	/**
	 * mIndex counts the 500-row pages already parsed and drives getStartIndex and getEndIndex;
	 * mQueueID holds the server's quid.
	 */
	private Long mQueueID = 0L;

	private final K mRequestParameters;
	private final V mResponseParameters;

	public MessageStatus getMessageStatus() {
		return mMessageStatus;
	}

	private void setMessageStatus(MessageStatus messageStatus) {
		mMessageStatus = messageStatus;
	}

	public Message(K requestParameters, V responseParameters) {
		mRequestParameters = requestParameters;
		mResponseParameters = responseParameters;
	}

	public abstract String getMessageName();

	/**
	 * Subclasses return true to send mode="async" and take part in queue polling; false keeps the
	 * single request and reply flow.
	 */
	public boolean isAsyncMessage() {
		return false;
	}

	// Выводит сообщение в формате XML в билдере
	public void appendToXML(XMLBuilder xmlBuilder) {
		xmlBuilder.tag(getMessageName());
		if (isAsyncMessage())
			xmlBuilder.attr("mode", "async");

		// The first async request carries the body; once the reply left the message QUEUED, later
		// requests only poll with the quid and the next page, e.g. start=501 end=1000 after one
		// parsed page.
		if (isAsyncMessage() && getAsyncMessageID() != null) {
			xmlBuilder.attr("quid", Long.toString(getAsyncMessageID()));
			xmlBuilder.attr("start", getStartIndex());
			xmlBuilder.attr("end", getEndIndex());
		} else {
			buildMessage(xmlBuilder, getRequestParameters());
		}
		xmlBuilder.up();
	}

	// Заполняет тело запроса параметрами
	public void buildMessage(XMLBuilder builder, K args) {
	}

	/**
	 * Called from parse for every pull event between the message's start and end tags, not only
	 * for start tags, so implementations filter on event type and name.
	 */
	public abstract void parseMessage(XmlPullParser parser,
			V responseParameters) throws Exception;

	// Разбирает ответ
	public void parse(XmlPullParser parser) {
		try {
			// A missing or non-numeric result attribute throws here, and the message ends in
			// ERROR.
			Integer result = Integer.parseInt(parser.getAttributeValue(null, "result"));
			Long queueID = 0L;
			// An async reply without quid is not queued and carries all its data at once.
			Integer status = AsyncMessageStatuses.SUCCESS;
			Integer count = 0;
			if (isAsyncMessage()) {
				// Without quid the defaults stay: status SUCCESS and count 0.
				if (!TextUtils.isEmpty(parser.getAttributeValue(null, "quid"))) {
					queueID = Long.parseLong(parser.getAttributeValue(null,"quid"));
					status = Integer.parseInt(parser.getAttributeValue(null, "status"));
					String countText = parser.getAttributeValue(null, "count");
					if (!TextUtils.isEmpty(countText)) {
						count = Integer.parseInt(countText);
					}
					// These are recorded before the result check, so a non-zero result still ends
					// in ERROR through the catch.
					mQueueID = queueID;
					setMessageStatus(MessageStatus.QUEUED);
				}
			}

			if (result != 0) {
				String message = parser.getAttributeValue(null, "result-description");
				throw new XmlProtocolException(result, message);
			}

			// Moves off the message's own start tag; the loop then walks every event up to the end
			// tag with the same name.
			parser.next();
			while ((parser.getEventType() != XmlPullParser.END_TAG) || !this.getMessageName().equals(parser.getName())) {

				// Отправляем на парсинг, если сообщение синхронное или пришел финальный статус
				boolean sendXML = !this.isAsyncMessage() || (this.isAsyncMessage() && AsyncMessageStatuses.isFinal(status));
				// For an async reply with QUEUED or IN_PROGRESS status the body is skipped; a
				// failure status makes isFinal throw on the first body event.
				if (sendXML) {
					V args = getResponseParameters();
					parseMessage(parser, args);
				}

				parser.next();
			}

			// если синхронное, или если пришел финальный кусок то заполняем возврат
			if (!this.isAsyncMessage()) {
				// сразу пришли данные
				setMessageStatus(MessageStatus.PARSED);
			} else {
				// пришел кусок длины 500, увеличиваем его
				if (AsyncMessageStatuses.isFinal(status)) {
					mIndex++;
					// Example: count=1200 stays QUEUED after the first and second pages (500,
					// 1000) and becomes PARSED after the third (1500); a missing count of 0
					// finishes after one page.
					if (mIndex * COUNT >= count) {
						// только если кусок последний надо вернуть, сообщение (все).
						setMessageStatus(MessageStatus.PARSED);
					}
				}
			}
			// Runs after every reply parsed without an exception, including replies that leave the
			// message QUEUED.
			getResponseParameters().notifyResponseParseFinished();
		} catch (Exception e) {
			// Protocol result codes and parse failures alike are stored on the response parameters
			// when these exist, and the message is marked ERROR.
			if (getResponseParameters() != null)
				getResponseParameters().setException(e);
			setMessageStatus(MessageStatus.ERROR);
		}
	}

	public Long getAsyncMessageID() {
		if (this.mMessageStatus == MessageStatus.QUEUED) {
			return mQueueID;
		}
		else {
			return null;
		}
	}

	/**
	 * Page bounds are 1-based and inclusive: mIndex 0 gives 1..500, mIndex 1 gives 501..1000.
	 */
	public int getStartIndex() {
		return mIndex * COUNT + 1;
	}

	public int getEndIndex() {
		return (mIndex + 1) * COUNT;
	}

	public K getRequestParameters() {
		return mRequestParameters;
	}

	public V getResponseParameters() {
		return mResponseParameters;
	}

	/**
	 * Only null becomes "0"; an empty string is returned unchanged.
	 */
	public static String zeroIfNull(String s) {
		return s == null ? "0" : s;
	}

	public abstract String getMessageCategory();

}
