/*
 * Exercises the JSON classes on text, on Java values and on dom4j XML elements. Parsing accepts
 * lenient text and printing normalises it. Readers throw JSONException on missing keys or wrong
 * types, while the opt readers fall back to defaults. The XML written by toElement reads back with
 * each value's Java type intact.
 */
package com.dordenia.platform.json;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;

class JSONTest {

	/** 一个不是JSON类型的Java对象 */
	static class Bean {
		final String name;

		Bean(String name) {
			this.name = name;
		}
	}

	@Test
	void parseAndPrintNested() throws Exception {
		// The input mixes quoted, single-quoted and bare keys, a single-quoted string with an
		// escaped double quote, and a bare word value; 3 comes back as Integer, while 12345678901
		// exceeds the int range and comes back as Long.
		String text = "{\"name\":\"信息\",\"n\":3,\"big\":12345678901,\"d\":1.5,\"ok\":true,\"none\":null,"
				+ "\"sub\":{\"a\":[1,\"x\",{\"b\":false}],\"e\":[]},'q':'单\\\"引号', w: word}";
		JSONObject o = new JSONObject(text);
		assertEquals(Integer.valueOf(3), o.get("n"));
		assertEquals(Long.valueOf(12345678901L), o.get("big"));
		assertEquals(1.5, o.getDouble("d"));
		assertTrue(o.getBoolean("ok"));
		assertTrue(o.isNull("none"));
		assertEquals("word", o.getString("w"));
		assertFalse(o.getJSONObject("sub").getJSONArray("a").getJSONObject(2).getBoolean("b"));
		// Printed text keeps the keys in input order, puts every key and string in double quotes
		// and turns the bare word into a string.
		assertEquals("{\"name\":\"信息\",\"n\":3,\"big\":12345678901,\"d\":1.5,\"ok\":true,\"none\":null,"
				+ "\"sub\":{\"a\":[1,\"x\",{\"b\":false}],\"e\":[]},\"q\":\"单\\\"引号\",\"w\":\"word\"}", o.toString());
		// Indented output parses back to the same compact text.
		assertEquals(o.toString(), new JSONObject(o.toString(4)).toString());
		assertEquals("{\n  \"k\": [\n    1\n  ]\n}", new JSONObject("{k:[1]}").toString(2));

		// values that are not JSON types are written as strings instead of failing
		o.put("bin", new byte[] { 1, 2 }).put("date", new Date(0)).put("bean", new Bean("b"));
		// Once printed, the byte array reads back as its Base64 text, and the Bean, which has no
		// toString of its own, reads back as text holding its class name.
		JSONObject back = new JSONObject(o.toString(2));
		assertEquals("AQI=", back.getString("bin"));
		assertTrue(back.getString("bean").contains("Bean"));
	}

	@Test
	void badTextThrows() {
		// Each string fails differently: it is empty, is an array, has no closing brace, no colon,
		// an unclosed string, no comma, no value, text after the object, or a short unicode
		// escape; the third argument names the input in a failure report.
		for (String bad : new String[] { "", "[1]", "{\"a\":1", "{\"a\" 1}", "{\"a\":\"x}", "{\"a\":1 \"b\":2}",
				"{\"a\":}", "{\"a\":1} x", "{\"a\":\"\\u12\"}" }) {
			assertThrows(JSONException.class, () -> new JSONObject(bad), bad);
		}
		assertThrows(JSONException.class, () -> new JSONArray("[1,2"));
		assertThrows(JSONException.class, () -> new JSONArray("{}"));
	}

	@Test
	void readersFailOnMissingOrWrongType() throws Exception {
		// The value under n is the string '12', which getInt still converts, while the text under
		// s is refused by getInt and getJSONObject; optInt and optString give the default or an
		// empty string instead of throwing.
		JSONObject o = new JSONObject("{s:'abc', n:'12'}");
		assertThrows(JSONException.class, () -> o.get("missing"));
		assertThrows(JSONException.class, () -> o.getInt("s"));
		assertThrows(JSONException.class, () -> o.getJSONObject("s"));
		assertEquals(12, o.getInt("n"));
		assertEquals(7, o.optInt("s", 7));
		assertEquals("", o.optString("missing"));
		o.put("n", 5);
		assertEquals("5", o.getString("n"));
		o.put("n", 2.5);
		assertEquals("2.5", o.getString("n"));
	}

	@Test
	void appendMergesKeys() throws Exception {
		// append copies every key of its argument over the receiver: returncode and a are
		// overwritten, returnmsg is added and keep survives, giving 4 keys.
		JSONObject ret = new JSONObject("{returncode:1, a:'old', keep:true}");
		ret.append(new JSONObject("{returncode:-3, a:'new', returnmsg:'出错'}"));
		assertEquals(-3, ret.getInt("returncode"));
		assertEquals("new", ret.getString("a"));
		assertEquals("出错", ret.getString("returnmsg"));
		assertTrue(ret.getBoolean("keep"));
		assertEquals(4, ret.length());
	}

	@Test
	void mapAndListAreLive() throws Exception {
		JSONObject o = new JSONObject("{a:1, b:{c:2}}");
		// getMap hands out the live backing map, so a put or clear on it changes the object, and
		// the nested object in it is a JSONObject.
		HashMap<String, Object> m = o.getMap();
		m.put("z", "zz");
		assertEquals("zz", o.getString("z"));
		assertEquals(2, ((JSONObject) m.get("b")).getInt("c"));
		m.clear();
		assertEquals(0, o.length());

		JSONArray arr = new JSONArray("[{grade:3},{grade:1},{grade:2}]");
		// getList is live as well: the added element takes part in the sort, which orders by grade
		// from low to high.
		arr.getList().add(new JSONObject("{grade:0}"));
		java.util.Collections.sort(arr.getList(), new JSONObjectComparator("grade"));
		assertEquals("[{\"grade\":0},{\"grade\":1},{\"grade\":2},{\"grade\":3}]", arr.toString());
	}

	@Test
	void collectionsKeepTheirElements() throws Exception {
		Bean b = new Bean("x");
		JSONObject o = new JSONObject();
		// A Java list or map put into an object keeps the same element instances, even ones that
		// are not JSON types.
		o.put("result", Arrays.asList(b, "s"));
		List<Bean> list = o.getJSONArray("result").getList();
		assertSame(b, list.get(0));
		assertSame(b, new JSONArray(Arrays.asList(b)).get(0));

		HashMap<String, Object> src = new HashMap<String, Object>();
		src.put("k", b);
		o.put("srcData", src);
		assertSame(b, o.optJSONObject("srcData").getMap().get("k"));
	}

	@Test
	void lookupByKey() throws Exception {
		JSONArray arr = new JSONArray("[{type:'user',n:1},{type:'system',n:2},{type:'system',n:3},{id:5}]");
		// getJSONObjectByKey returns the first match, so n is 2 and not 3; getJSONArrayByKey
		// collects both matches, the text "5" matches the number 5, no match gives null, and
		// values prints null as an empty field.
		assertEquals(2, arr.getJSONObjectByKey("type", "system").getInt("n"));
		assertEquals(2, arr.getJSONArrayByKey("type", "system").length());
		assertEquals(5, arr.getJSONObjectByKey("id", "5").getInt("id"));
		assertNull(arr.getJSONObjectByKey("type", "other"));
		assertEquals("a,,3", new JSONObject("{x:'a', y:null, z:3}").values(","));
	}

	@Test
	void elementCopyIsDeepAndKeepsTypes() throws Exception {
		JSONObject o = new JSONObject("{s:'文本', i:7, l:12345678901, d:2.0, b:true, n:null, e:'',"
				+ " sub:{arr:[1,'2',{x:[]}], empty:{}}, 'not a name':'v', one:[1]}");
		o.put("date", new Date(1234567L));
		o.put("bin", new byte[] { 0, 1, (byte) 255 });
		// Each check runs on the element as built and again after a trip through XML text, so the
		// types, the key with spaces and the one-element array must all survive being written out.
		String xml = o.toElement("percnode").asXML();
		Element parsed = DocumentHelper.parseText(xml).getRootElement();
		for (Element el : new Element[] { o.toElement("percnode"), parsed }) {
			JSONObject c = new JSONObject(el);
			assertEquals(o.toString(), c.toString());
			assertEquals(Integer.valueOf(7), c.get("i"));
			assertEquals(Long.valueOf(12345678901L), c.get("l"));
			assertEquals(Double.valueOf(2.0), c.get("d"));
			assertEquals(Boolean.TRUE, c.get("b"));
			assertSame(JSONObject.NULL, c.get("n"));
			assertEquals(new Date(1234567L), c.get("date"));
			assertArrayEquals(new byte[] { 0, 1, (byte) 255 }, (byte[]) c.get("bin"));
			assertEquals(1, c.getJSONArray("one").length());
			// Growing the copy's nested array leaves the original at three elements, so the copy
			// is deep; each loop pass builds a fresh copy.
			c.getJSONObject("sub").getJSONArray("arr").put(4);
			assertEquals(3, o.getJSONObject("sub").getJSONArray("arr").length());
		}
	}

	@Test
	void fromElementReadsSavedFile() throws Exception {
		JSONObject tpl = new JSONObject("{name:'模板', fields:[{dname:'a'}]}");
		Element root = DocumentHelper.createElement("database");
		root.addAttribute("name", "pips_overtp");
		root.add(tpl.toElement("istemplate"));
		JSONObject o = new JSONObject();
		// fromElement reads each child of the given root as a key, so the template saved under
		// istemplate comes back whole.
		o.fromElement(DocumentHelper.parseText(root.asXML()).getRootElement());
		assertEquals(tpl.toString(), o.getJSONObject("istemplate").toString());

		// plain XML without types: text is a string, repeated elements form an array
		JSONObject plain = new JSONObject(DocumentHelper.parseText(
				"<r><a>1</a><f><x>p</x></f><f><x>q</x></f></r>").getRootElement());
		assertEquals("{\"a\":\"1\",\"f\":[{\"x\":\"p\"},{\"x\":\"q\"}]}", plain.toString());
	}
}
