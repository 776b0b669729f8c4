/*
 * Reads the configure.xml asset line by line and splits it into two parts. Component elements have
 * their opening-tag attributes parsed by plain string splitting, and their inner lines are
 * collected as raw text. The messageCenter block is gathered into one string and handed to an XML
 * pull parser, which builds MessageProcessor entries. parse returns a new Configuration holding
 * both lists, and it registers with MessageClient when at least one processor was found.
 */
package com.jh.component;

import android.content.Context;
import android.text.TextUtils;

import com.jh.common.messagecenter.MessageClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ComponentLoader {
	/**
	 * Turns an opening tag into an attribute map. For <component name="a" initClass="b.C">, spaces
	 * are collapsed, brackets and quotes are removed, and splitting on "=" gives "component name",
	 * "a initClass" and "b.C". The first piece yields the key "name", which is the text after its
	 * first space. Each middle piece gives a value followed by the next key, and the last piece is
	 * the final value, so the result is {name=a, initClass=b.C}. A middle piece without a space
	 * adds nothing, and a tag with no "=" gives an empty map.
	 */
	private static HashMap<String, String> getKeyMap(String srcString) {
		HashMap<String, String> itemMap = new HashMap<String, String>();

		String[] items = srcString.replaceAll(" +", " ").replaceAll("<", "")
				.replaceAll(">", "").split("=");
		String keyString = null;
		if (items.length > 1) {
			for (int index = 0; index < items.length; index++) {
				String tmpString = items[index].trim().replaceAll("\"", "");
				if (index == 0) {
					int firstKey = tmpString.indexOf(" ");
					if (firstKey > 0) {
						keyString = tmpString.substring(firstKey + 1);
					} else {
						keyString = tmpString;
					}

				} else {
					String valueString;
					if (index == items.length - 1) {
						valueString = tmpString;
						itemMap.put(keyString, valueString);

					} else {
						String[] miditems = tmpString.split(" ");
						if (miditems.length > 1) {
							valueString = miditems[0];
							itemMap.put(keyString, valueString);
							keyString = miditems[1];
						}
					}
				}
			}
		}
		return itemMap;
	}

	/**
	 * Attributes missing from the tag become null; a ComponentMethod is always attached, so its
	 * method name, not the method object, is what can be null.
	 */
	private static Component parseComponent(String componentString) {
		Component component = new Component();

		HashMap<String, String> map = getKeyMap(componentString);
		component.setInitClass(map.get("initClass"));
		component.setName(map.get("name"));

		ComponentMethod method = new ComponentMethod();
		method.setMethodName(map.get("constructMethod"));

		component.setMethod(method);

		return component;
	}

	/**
	 * Each messageprocess start tag creates a new processor and takes its name attribute. Text
	 * events go to the setter chosen by the most recent start tag's name. Text that appears before
	 * the first messageprocess is dropped because the current processor is still null.
	 */
	private static List<MessageProcessor> parseMessage(String messageString) {

		List<MessageProcessor> processors = new ArrayList<MessageProcessor>();

		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(messageString));

			int eventType = parser.getEventType();

			String name = null;
			MessageProcessor processor = null;

			// Because name is cleared on every end tag, whitespace between elements is never
			// written into a field.
			while (eventType != XmlPullParser.END_DOCUMENT) {

				if (eventType == XmlPullParser.START_TAG) {
					name = parser.getName();
					if (!TextUtils.isEmpty(name)
							&& name.equalsIgnoreCase("messageprocess")) {
						processor = new MessageProcessor();
						processors.add(processor);

						for (int index = 0; index < parser.getAttributeCount(); index++) {

							if (parser.getAttributeName(index)
									.equalsIgnoreCase("name")) {
								processor.setName(parser
										.getAttributeValue(index));
							}
						}

					}

				} else if (eventType == XmlPullParser.TEXT) {
					String text = parser.getText();
					if (!TextUtils.isEmpty(name) && processor != null) {
						if (name.equalsIgnoreCase("filter")) {
							processor.parseFilter(text);
						} else if (name.equalsIgnoreCase("messageclass")) {
							processor.setMessageClass(text);
						} else if (name.equalsIgnoreCase("type")) {
							processor.setMessageType(text);
						} else if (name.equalsIgnoreCase("filterCode")) {
							processor.setMessageFilterKey(text);
						} else if (name.equalsIgnoreCase("constructionMethod")) {
							processor.setContructMethod(text);
						} else if (name.equalsIgnoreCase("xns")) {
							processor.setXns(text);
						} else if (name.equalsIgnoreCase("cmd")) {
							processor.setCmd(text);
						} else if (name.equalsIgnoreCase("pack")) {
							processor.setPack(text);
						}

					}

				} else if (eventType == XmlPullParser.END_TAG) {
					// 结束
					name = null;

				}

				eventType = parser.next();

			}

		} catch (IOException e) {
			// A parse error ends the loop, but the processors built before it are still returned.
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return processors;
	}

	/**
	 * The markers must each sit on their own line. A component starts on a trimmed line beginning
	 * with "<component " or equal to "<component>", and it ends on a line equal to "</component>".
	 * Content lines are joined with no line separators, because readLine strips them.
	 */
	public static Configuration parse(Context context) {
		Configuration configuration = new Configuration();

		StringBuilder componentBuilder = new StringBuilder();

		StringBuilder messageBuilder = new StringBuilder();

		try (InputStream is = context.getResources().getAssets()
					.open("configure.xml");
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(is))) {

			boolean appendComponent = false;
			boolean appendMessage = false;
			Component component = null;
			List<Component> components = new ArrayList<Component>();

			while (true) {

				String lineString = bufferReader.readLine();
				if (lineString == null) {
					break;
				}
				if (lineString.trim().startsWith("<component ")
						|| lineString.trim().equalsIgnoreCase("<component>")) {
					component = parseComponent(lineString);

					components.add(component);
					appendComponent = true;

					// The builder is cleared at each new component so that one component's content
					// never carries into the next.
					componentBuilder.delete(0, componentBuilder.length());

				} else if (lineString.trim().equalsIgnoreCase("</component>")) {
					appendComponent = false;

					component.setChildContent(componentBuilder.toString());

				} else {
					if (appendComponent)
						componentBuilder.append(lineString);

				}

				// The opening messageCenter line sets the flag before the append check below, so
				// that line is included. The closing line clears the flag and is appended here
				// explicitly, so the pull parser receives a complete element.
				if (lineString.trim().equalsIgnoreCase("<messageCenter>")) {
					appendMessage = true;

				} else if (lineString.trim().equalsIgnoreCase(
						"</messageCenter>")) {
					appendMessage = false;

					messageBuilder.append(lineString);
				}

				if (appendMessage) {
					messageBuilder.append(lineString);
				}
			}

			List<MessageProcessor> processors = parseMessage(messageBuilder
					.toString());
			configuration.setMessageProcessors(processors);
			// MessageClient registration happens only when at least one processor is configured.
			if (processors.size() > 0) {
				MessageClient.getInstance().regeditHandler(context,null);
			}

			configuration.setComponents(components);

		} catch (IOException e) {
			// A missing asset or read failure skips both setters, so the returned Configuration
			// keeps its empty default lists.
			e.printStackTrace();
		}

		return configuration;
	}

}
