package com.bravovio.json;

import com.bravovio.annotation.Bindable;
import com.bravovio.annotation.Observed;
import com.bravovio.annotation.Route;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Binds an XML document to a class marked @Route. Paths are element names joined by the route's
 * separator, relative to the document element (or to the element a nested @Route type is bound
 * from). @Bindable takes the text of the element at the path, or the element itself when the path
 * is empty; an array field takes every element at the path, and a @Route type is bound from the
 * element. @Observed takes an attribute: its last part names the attribute, the parts before it
 * the element.
 */
public class CustomSerializer {

	/** Throws IllegalArgumentException for text that is not XML or a number that does not read. */
	public static Object parse(String xml, Class<?> cls) {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return bind(root, cls);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object bind(Element element, Class<?> cls) throws Exception {
		Object target = cls.newInstance();
		String separator = cls.getAnnotation(Route.class).separator();
		for (Field field : cls.getFields()) {
			if (field.isAnnotationPresent(Observed.class)) {
				String[] path = split(field.getAnnotation(Observed.class).value(), separator);
				String attribute = path[path.length - 1];
				List<Element> found = find(element, Arrays.copyOf(path, path.length - 1));
				if (!found.isEmpty() && found.get(0).hasAttribute(attribute)) {
					field.set(target, convert(found.get(0).getAttribute(attribute), field.getType()));
				}
			} else if (field.isAnnotationPresent(Bindable.class)) {
				List<Element> found = find(element, split(field.getAnnotation(Bindable.class).value(), separator));
				Class<?> type = field.getType();
				if (type.isArray()) {
					Object array = Array.newInstance(type.getComponentType(), found.size());
					for (int i = 0; i < found.size(); i++) {
						Array.set(array, i, value(found.get(i), type.getComponentType()));
					}
					field.set(target, array);
				} else if (!found.isEmpty()) {
					field.set(target, value(found.get(0), type));
				}
			}
		}
		return target;
	}

	private static String[] split(String path, String separator) {
		return path.length() == 0 ? new String[0] : path.split(Pattern.quote(separator));
	}

	/** Every element reached by the path. */
	private static List<Element> find(Element element, String[] path) {
		List<Element> found = new ArrayList<Element>();
		found.add(element);
		for (String name : path) {
			List<Element> next = new ArrayList<Element>();
			for (Element parent : found) {
				for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child instanceof Element && name.equals(((Element) child).getTagName())) {
						next.add((Element) child);
					}
				}
			}
			found = next;
		}
		return found;
	}

	private static Object value(Element element, Class<?> type) throws Exception {
		return type.isAnnotationPresent(Route.class) ? bind(element, type) : convert(element.getTextContent().trim(), type);
	}

	private static Object convert(String text, Class<?> type) {
		if (type == int.class) {
			return Integer.valueOf(text);
		} else if (type == float.class) {
			return Float.valueOf(text);
		}
		return text;
	}
}
