/*
 * Stores JSON-like content in one node that holds both an ordered list of unnamed children in a
 * growable array and named children in a separately chained hash table. Parsing text fills this
 * structure through add and insert, and toJson writes it back out. The typed getters read either
 * part by index or by name, returning null, 0 or false when nothing is found. The Map view,
 * keySet, entrySet and getIterator cover only the named part, while size, isEmpty, values and
 * clear cover both. The add, insert, remove and clear paths bump a version counter, and the
 * iterators compare against it to throw ConcurrentModificationException.
 */
package net.mellalor.util;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Spliterator;
import java.util.Stack;

public class JsonTable extends JsonNode implements Map<String,JsonNode>,Cloneable, NameValueSet {
	
	// Data Array
	private int mArrSize = 0;
	/**
	 * Slots 0 to mArrSize-1 hold the unnamed children in order. The array may be longer than
	 * mArrSize, and it stays null until the first add or insert unless the constructor gets a
	 * positive size.
	 */
	private JsonNode[] mArray;
			
	// Data Table
	private int mTbSize=0;
	/**
	 * Buckets of singly linked Nodes. A name's bucket is its non-negative hash modulo the array
	 * length, so any change of length requires every node to be rehashed.
	 */
	private Node[] mTable;

	/**
	 * Iterators snapshot this counter and throw ConcurrentModificationException when it no longer
	 * matches.
	 */
	private int mVersion=0;
	
	// Entity
	private class Node implements Map.Entry<String,JsonNode> {
	    /**
	     * The name's hash with the sign bit cleared, cached so lookups can compare it before
	     * calling equals and resizing need not recompute it.
	     */
	    int hashCode;
	    public String name;
	    JsonNode value;
	    Node next;
	    
	    public final String getKey() { return name; }
	    public final JsonNode getValue() { return value; }
	    public final String toString() { return name + "=" + value; }
	    /**
	     * Follows the Map.Entry contract (key hash xor value hash), unlike the cached field, which
	     * holds only the masked name hash.
	     */
	    public final int hashCode() {
	        return ((name==null) ? 0 : name.hashCode()) ^
	               ((value==null) ? 0 : value.hashCode());
	    }
		/**
		 * Writes straight into the live table without bumping mVersion, so running iterators are
		 * not disturbed.
		 */
		public final JsonNode setValue(JsonNode newValue) {
			JsonNode oldValue = value;
			value = newValue;
	        return oldValue;
		}
		public final boolean equals(Object o) {
			if(o==this)return true;
			if(o instanceof Map.Entry) {
				Map.Entry e = (Map.Entry)o;
			    if ((this.name==e.getKey()||(this.name!=null && this.name.equals(e.getKey()))) 
			    	&& (this.value==e.getValue()||(this.value!=null && this.value.equals(e.getValue()))))
	                  return true;
			}
			return false;
		}
	}
	
	public JsonTable(int size,int tableSize) {
		mArrSize=0;
		mTbSize=0;
		// A non-positive size or tableSize leaves that storage null. The table length comes from
		// HashHelpers.GetPrime rather than from tableSize itself.
		if(size>0) mArray=new JsonNode[size];if(tableSize>0) mTable=new Node[HashHelpers.GetPrime(tableSize)];
	}
	// Lenient parser for JSON-like text; enclosing tables are kept on a stack while nested ones are filled.
	public JsonTable(String json) {
		// Null, empty or blank text leaves both storages unallocated. add and insert allocate them
		// on demand.
		if(json==null)return;
		int len=json.length();if(json.trim().isEmpty())return;
		// Holds the tables enclosing curNode: an opening bracket pushes and a closing one pops,
		// and a close with an empty stack sets curNode back to null.
		Stack<JsonTable> prntTabs=new Stack<JsonTable>();
		char quoted='\0',lastChar;boolean escaped=false;
		// state is 1 while a scalar may be pending and 0 right after a container closes. The
		// container was already attached when it opened, so the next ',' only resets state instead
		// of adding an empty value. key holds the name read before ':', tkn_ the last quoted
		// token, and tk the start of the current unquoted text.
		int tk=0,unescapeTokens=0;int state=1;String key=null,tkn_=null;
		JsonTable curNode=null;
		// The end of the text reads as a ',' so that the last token of a bare list is kept.
		for(int i=0;i<=len;i++){
			lastChar=i<len?json.charAt(i):',';
			// Whitespace is skipped even inside quotes, which loses nothing because values are cut
			// as substrings from tk. A whitespace character right after a backslash is not
			// skipped, so that it consumes the escape.
			if(Character.isWhitespace(lastChar)&&!escaped)continue;
			if(quoted=='\0'){
				switch (lastChar) {
					// '{' and '[' are handled alike. The first one fills this table, and a later
					// one makes a child that is added by position or under the pending key.
					case '{': case '[':{
										if(curNode==null)curNode=this;
										else{
											 prntTabs.push(curNode);
										  	 JsonTable newNd=new JsonTable();
											 if(key==null)curNode.add(newNd);
											 else curNode.insert(key, newNd, false);
										 	curNode=newNd;
										}
										key=null;tkn_=null;
										tk=i+1;
						}continue;
					case ']': case '}':
										// A pending quoted token wins over the unquoted text since
										// tk. With neither, a key alone becomes a JsonValue(null)
										// entry and a bare position adds nothing, so [] and {}
										// stay empty.
										if(state==1){
											if(tkn_!=null){
												if(key==null)curNode.add(new JsonValue(tkn_,true));
												else curNode.insert(key, new JsonValue(tkn_,true),false);
											}else{
												if(tk<i){
													// The substring still holds any skipped whitespace,
													// hence the trim: in {a: 12 } the value text is " 12
													// ", which is stored as "12".
													String val=json.substring(tk, i).trim();
													if(key==null)curNode.add(new JsonValue(val));
													else curNode.insert(key, new JsonValue(val),false);
												}else if(key!=null){
													curNode.insert(key, new JsonValue(null),false);
												}
											}
										}
										key=null;tkn_=null;
										tk=i+1;
										if(prntTabs.size()>0)curNode=prntTabs.pop();
										else curNode=null;
										state=0;
						continue;
					// tk moves past the opening quote so that the closing quote can cut the token
					// out.
					case '"': case '\'':quoted=lastChar;tk=i+1;continue;
					case ',':
										if(state==1){
											// With no bracket at all, the first ',' makes this
											// table the target, so the text a,b becomes a
											// two-element list.
											if(curNode==null)curNode=this;
											if(tkn_!=null){
												if(key==null)curNode.add(new JsonValue(tkn_,true));
												else curNode.insert(key, new JsonValue(tkn_,true),false);
											}else{
												if(tk<i){
													String val=json.substring(tk, i).trim();
													if(key==null)curNode.add(new JsonValue(val));
													else curNode.insert(key, new JsonValue(val),false);
												}else if(key!=null){
													curNode.insert(key, new JsonValue(null),false);
												}
											}
										}else{state=1;}
										key=null;
										tk=i+1;
										tkn_=null;
					continue;
					case ':':
										// Only the first ':' after a value boundary sets the key.
										// Later ones are ignored and stay in the value text, so
										// a:b:c stores key a with the value "b:c".
										if(state==1&&key==null){
											if(tkn_==null){
												// An unquoted key is the trimmed text since tk,
												// while a quoted key was already cut into tkn_.
												if(tk<i){tkn_=json.substring(tk, i).trim();}else tkn_=null;
											}
											tk=i+1;
											key=tkn_;
											tkn_=null;
										}
					continue;
				}
			}else if(!escaped) {
				// A backslash only marks the next character as escaped, so an escaped quote does
				// not close the token. The raw text, backslashes included, is cut out later.
				if (lastChar == '\\') {
					escaped=true;
					continue;
				}
				if (lastChar == quoted){
					tkn_=json.substring(tk, i);
					// unescapeTokens is never reset. After one recognised escape (\\, \", \', \n,
					// etc.), every later quoted token is unescaped.
					if(unescapeTokens>0) tkn_=StringUtil.unescape(tkn_);
					tk=i+1;
					quoted='\0';
				}
				continue;
			}else if(unescapeTokens==0){
				// Runs only for the character after a backslash, and turns the flag on if that
				// character is in StringUtil.UnescapeChars.
				unescapeTokens=(StringUtil.UnescapeChars.indexOf(lastChar)>=0)?1:0;
				escaped=false;
				continue;
			}
			escaped=false;
		}
	}
	public JsonTable() {
		this(0,0);
	}
	private JsonNode findValue(int index) {
		// Out-of-range indexes, including any index on an empty array, give null rather than an
		// exception.
		if(index<0||index>=mArrSize)return null;
		return mArray[index];
	}
	private JsonNode findValue(String name) {
		if(name!=null&&mTable!=null) {
			// Clearing the sign bit keeps the remainder non-negative. For example, a hash of -5
			// becomes 2147483643, which modulo a length of 7 gives bucket 4.
			int hashCode=name.hashCode()&0x7FFFFFFF;
			for(Node node=mTable[hashCode%mTable.length];node!=null;node=node.next) {
				if(node.hashCode==hashCode&&(name==node.name||name.equals(node.name))) {
					return node.value;
				}
			}
		}
		return null;
	}
	/**
	 * Shared by put, set and the named add methods. With add true an existing name throws;
	 * otherwise the value replaces the old one, and a null value removes the entry. Returns the
	 * previous value, or null when the name was new.
	 */
	private JsonNode insert(String name,JsonNode value,boolean add) {
		if(name==null)throw new IllegalArgumentException("name is null");
		if(mTable==null) {
			// Removing from a table that was never allocated does nothing, and allocates no
			// storage for it.
			if(value==null)return null;
			mTbSize=0;mTable=new Node[HashHelpers.GetMinPrime()];
		}
		int hashCode=name.hashCode()&0x7FFFFFFF;
		int bucket=hashCode%mTable.length;
		Node last=mTable[bucket];
		// last trails node by one so that a match can be unlinked. While node is the head the two
		// are equal, and the head pointer is moved instead.
		for(Node node=mTable[bucket];node!=null;last=node,node=node.next) {
			if(node.hashCode==hashCode&&(name==node.name||name.equals(node.name))) {
				if(add){throw new IllegalArgumentException("Argument_AddingDuplicate");}
				JsonNode oldValue=node.value;
				if(value==null) {
					if(last==node) {mTable[bucket]=node.next;}else{last.next=node.next;}
					mTbSize--;
				}else {node.value=value;}
				mVersion++;
				return oldValue;
			}
		}
		if(value!=null) {
			// The table grows once the count reaches the bucket count. The bucket must then be
			// recomputed because the length changed.
			if(mTbSize>=mTable.length) {resizeTable();bucket=hashCode%mTable.length;}
			Node newNode=new Node();newNode.hashCode=hashCode;newNode.name=name;
			// New nodes go to the head of their chain, so each chain holds the newest node first.
			newNode.next=mTable[bucket];newNode.value=value;
			mTable[bucket]=newNode;mTbSize++;mVersion++;
		}
		return null;
	}
	private void resizeTable() {
		resizeTable(HashHelpers.ExpandPrime(mTbSize));
	}
	private void resizeTable(int newSize) {
		Node[] newTable=new Node[newSize];Node last=null;
		if(mTable!=null) {
			for(int i=0;i<mTable.length;i++) {
				// last saves the following node before node.next is overwritten. Nodes are pushed
				// onto the head of their new bucket, so nodes that stay together come out in
				// reversed order.
				for(Node node=mTable[i];node!=null;node=last) {
					last=node.next;
					int bucket=node.hashCode%newSize;
					node.next=newTable[bucket];newTable[bucket]=node;
				}
			}
		}
		mTable=newTable;
	}
	private void resizeArray(int minSize) {
		if (mArray == null) {
			// A first allocation gets at least four slots.
			mArray = new JsonNode[Math.max(minSize,4)];
		}else if(mArray.length<minSize){
			// Doubles in long arithmetic so a length near the int limit cannot overflow, caps at
			// 0x7FEFFFFF and never goes below minSize. For example, a length of 4 that needs 5
			// slots grows to 8.
			long _len=(long)mArray.length*2;
			if(_len>0x7FEFFFFF) _len = 0x7FEFFFFF;
			if(_len<minSize) _len=minSize;
			int newLen=(int)_len;
			JsonNode[] newArr = new JsonNode[newLen];
			if(mArrSize>0)System.arraycopy(mArray, 0, newArr, 0, mArrSize);
			mArray = newArr;
		}
	}
	/**
	 * Uses the same chain walk as insert but always unlinks and never allocates. A null name
	 * throws instead of returning null.
	 */
	public JsonNode remove(String name) {
		if(name==null) {
			throw new IllegalArgumentException("name is null");
		}
		if(mTable==null)return null;
		int hashCode=name.hashCode()&0x7FFFFFFF;
		int bucket=hashCode%mTable.length;
		Node last=mTable[bucket];
		for(Node node=mTable[bucket];node!=null;last=node,node=node.next) {
			if(node.hashCode==hashCode&&(name==node.name||name.equals(node.name))) {
				mVersion++;
				mTbSize--;
				if(last==node) {mTable[bucket]=node.next;}else{last.next=node.next;}
				return node.value;
			}
		}
		return null;
	}
	public JsonNode remove(int index) {
		// Returns null rather than throwing for a bad index. The later elements shift down by one,
		// and the freed last slot is nulled.
		if(mArrSize<=0||index<0||index>=mArrSize) return null;
		mArrSize--;
		JsonNode value = mArray[index];
		for(;index<mArrSize;index++) {
			mArray[index]=mArray[index+1];
		}	
		mArray[mArrSize] = null;
		mVersion++;
		return value;
	}
	/**
	 * Removes every array element and every named value that is the same object as value or equals
	 * it, and returns how many were removed in total.
	 */
	public int remove(JsonNode value) {
		if (value == null) return 0;
		int cnt=0;int index,bucket;
		if(mArrSize>0) {
			for (index=0; index<mArrSize; index++) {
				// Compacts in one pass, with each kept element moving down by the number removed
				// so far: [a,x,b,x,c] without x becomes [a,b,c] with mArrSize 3.
				if(value==mArray[index]||value.equals(mArray[index])) {
					mArray[index] = null;cnt++;
					continue;
				}
				if(cnt>0) {	mArray[index-cnt]=mArray[index];}
			}
			mArrSize-=cnt;
		}
		if(mTbSize>0) {
			Node last,node;
			for(bucket=0;bucket<mTable.length;bucket++){
				last=node=mTable[bucket];
				while(node!=null){
					// last advances only past kept nodes, and follows the head while the head is
					// removed, so consecutive matches unlink correctly.
					if(value==node.value||value.equals(node.value)){cnt++;mTbSize--;
						if(last==node) {mTable[bucket]=last=node.next;}else{last.next=node.next;}
					}else{
						last=node;
					}
					node=node.next;
				}
			}
		}
		// mVersion is bumped once for the whole call, and only if something was removed.
		if(cnt>0){mVersion++;}return cnt;
	}
	/**
	 * index may equal mArrSize, which appends. A negative or larger index, or a null value, is
	 * ignored and returns null. Otherwise the method returns the element that was at index, which
	 * now sits at index+1.
	 */
	public JsonNode insert(int index,JsonNode value) {
		if(index<0||index>mArrSize||value==null)return null;
		if(mArray==null||mArrSize>=mArray.length) {
			resizeArray(mArrSize+1);
		}
		JsonNode oldValue=mArray[index];
		if(index<mArrSize) {
			// arraycopy handles the overlapping move, shifting the tail up by one slot.
			System.arraycopy(mArray, index, mArray, index+1, mArrSize-index);
		}
		mArray[index]=value;
		mArrSize++;mVersion++;
		return oldValue;
	}
	public boolean remove(Object key, Object value) {
		// Removes only when the stored value equals the given one, so a null value never matches.
		if((key instanceof String)&&value!=null&&value.equals(get((String)key))) {
			return remove(key)!=null;
		}
		return false;
	}
	public boolean hasChild() {
		return (mArrSize>0||mTbSize>0);
	}
	public int arraySize() {return mArrSize;}
	public int tableSize() {return mTbSize;}
	public JsonNode get(int index){return findValue(index);}
	/**
	 * Replaces in place without touching mVersion, so running iterators continue. Only existing
	 * positions are accepted, unlike insert(int, value).
	 */
	public void set(int index,JsonNode node){
		if(index<0||index>=mArrSize)throw new IndexOutOfBoundsException();
		mArray[index]=node;
	}
	public JsonNode get(String key){return findValue(key);}
	/**
	 * Goes through insert with add false, so a null node removes the key.
	 */
	public void set(String key,JsonNode node){insert(key,node,false);
	}
	public void add(String key,String value){
		// Throws IllegalArgumentException if the key already exists. A null value is neither
		// stored nor removes anything.
		if(value==null)return;insert(key, new JsonValue(value,true), true);
	}
	public <T> void add(String key,T value) {
		if(value==null)return;
		// A non-node value becomes a JsonValue built from its toString, with the second argument
		// true only for Strings.
		insert(key, (value instanceof JsonNode)?(JsonNode)value:new JsonValue(value.toString(),(value instanceof String)), true);
	}
	public <T> void set(String key,T value) {
		if(value==null)return;
		// Replaces like put, but a null value is ignored instead of removing the key.
		insert(key, (value instanceof JsonNode)?(JsonNode)value:new JsonValue(value.toString(),(value instanceof String)), false);
	}
	public void add(String key,JsonNode node){
		if(node==null)return;
		insert(key, node, true);
	}
	public void add(String value){
		if(value==null)return;
		add(new JsonValue(value,true));
	}
	public <T> void add(T value){
		if(value==null)return;
		// A non-node value uses the one-argument JsonValue on its toString, unlike add(String),
		// which passes true.
		add((value instanceof JsonNode)?(JsonNode)value:new JsonValue(value.toString()));
	}
	public void add(JsonNode value){
		if(value==null)return;
		if(mArray==null||mArrSize>=mArray.length){resizeArray(mArrSize+1);}
		mArray[mArrSize++]=value;mVersion++;
	}
	public JsonTable getTable(String key){
		JsonNode node = findValue(key);
		// Returns null both when the entry is missing and when the child is not a table.
		if (node != null && (node instanceof JsonTable)) {
			return (JsonTable) node;
		}
		return null;
	}
	public JsonTable getTable(int index){
		JsonNode node = findValue(index);
		if (node != null && (node instanceof JsonTable)) {
			return (JsonTable) node;
		}
		return null;
	}
	public String getString(String key){
		JsonNode node = findValue(key);
		// A table child returns its value() as it is, whereas asString serialises tables.
		return node==null?null:node.value();
	}
	public String asString(String key){
		JsonNode node = findValue(key);
		if(node==null)return null;
		if(node instanceof JsonTable) return ((JsonTable) node).toJson();
		return node.value();
	}
	public String getString(int index){
		JsonNode node = findValue(index);
		return node==null?null:node.value();
	}
	public String asString(int index){
		JsonNode node = findValue(index);
		if(node==null)return null;
		if(node instanceof JsonTable) return ((JsonTable) node).toJson();
		return node.value();
	}
	public int getInt(String key){
		JsonNode node = findValue(key);
		// A missing entry reads as 0, as in the other numeric getters, so absence and a real zero
		// look the same.
		return node==null?0:node.intValue();
	}
	public int getInt(int index){
		JsonNode node = findValue(index);
		return node==null?0:node.intValue();
	}
	public boolean getBool(String key){
		JsonNode node = findValue(key);
		return (node==null)?false:node.boolValue();
	}
	public boolean getBool(int index){
		JsonNode node = findValue(index);
		return (node==null)?false:node.boolValue();
	}
	public long getLong(String key){
		JsonNode node = findValue(key);
		return node==null?0:node.longValue();
	}
	public long getLong(int index){
		JsonNode node = findValue(index);
		return node==null?0:node.longValue();
	}
	public float getFloat(String key){
		JsonNode node = findValue(key);
		return node==null?0F:node.floatValue();
	}
	public float getFloat(int index){
		JsonNode node = findValue(index);
		return node==null?0F:node.floatValue();
	}
	public double getDouble(String key){
		JsonNode node = findValue(key);
		return node==null?0.0:node.doubleValue();
	}
	public double getDouble(int index){
		JsonNode node = findValue(index);
		return node==null?0.0:node.doubleValue();
	}
	public Object getObject(String key) {
		JsonNode node = findValue(key);
		return node==null?null:node.objectValue();
	}
	public boolean containsKey(String key) {
		return findValue(key)!=null;
	}
	/**
	 * Empties only the named part and keeps the bucket array's length, leaving the array part
	 * untouched. keySet and entrySet clear call this.
	 */
	public void clearTable(){
		if(mTbSize>0){
			Arrays.fill(mTable, null);mTbSize=0;
			mVersion++;
		}
	}
	/**
	 * Every element is written with a leading comma, and the first comma is then overwritten with
	 * the opening bracket. With any named entry, the whole output uses braces and array elements
	 * appear unnamed inside it. An empty table appends nothing, so an empty child is written as {}.
	 */
	public void toJson(StringBuilder sb) {
		// st marks where this table's output starts, so its first comma can be found even when sb
		// already holds a parent's text.
		int st=sb.length();int i=0;
		if(mArrSize>0) {
			for(i=0;i<mArrSize;i++) {sb.append(',');childToJson(mArray[i],sb);}
		}
		if(mTbSize>0) {
			// Named entries come out in bucket and chain order, not in the order they were added.
			for(i=0;i<mTable.length;i++) {
				for(Node node=mTable[i];node!=null;node=node.next) {
					sb.append(',');
					sb.append('"');sb.append(StringUtil.escape(node.name));
					sb.append('"');
					sb.append(':');
					childToJson(node.value,sb);
				}
			}
			// For example, elements 1 and 2 plus a name a with 3 give ,1,2,"a":3, which becomes
			// {1,2,"a":3}.
			if(sb.length()>st){sb.setCharAt(st, '{');sb.append('}');}
		}else if(sb.length()>st){sb.setCharAt(st, '[');sb.append(']');}
	}
	private static void childToJson(JsonNode child,StringBuilder sb) {
		// Needed because an empty table's toJson appends nothing, which would leave a name with no
		// value.
		if(child instanceof JsonTable&&((JsonTable)child).isEmpty())sb.append("{}");else child.toJson(sb);
	}
	public void clear() {
		if(mArrSize>0){Arrays.fill(mArray, null);mArrSize=0;mVersion++;}
		if(mTbSize>0){Arrays.fill(mTable, null);mTbSize=0;if(mArrSize<=0)mVersion++;}
	}
	public boolean containsKey(Object key) {
		return key instanceof String&&findValue((String)key)!=null;
	}
	public boolean containsValue(Object value) {
		if(value==null)return false;
		if(mArrSize>0){
			for(int i=0;i<mArrSize;i++) {
				// Besides identity and equals, a value equal to a child's value() text also
				// counts, so a String can find a scalar node.
				if(value==mArray[i]||value.equals(mArray[i])
						||value.equals(mArray[i].value())) {
					return true;
				}
			}
		}
		if(mTbSize>0){
			for(int j=0;j<mTable.length;j++){
				for(Node node=mTable[j];node!=null;node=node.next){
					if(value==node.value||value.equals(node.value)
							||value.equals(node.value.value())) {
						return true;
					}
				}
			}
		}
		return false;
	}
	public JsonNode get(Object key) {
		return (key instanceof String)?findValue((String)key):null;
	}
	public boolean isEmpty() {
		return mArrSize<=0&&mTbSize<=0;
	}
	public JsonNode put(String key, JsonNode value) {
		// A null value removes the key and returns its old value, as insert does.
		return insert(key, value ,false);
	}
	public void putAll(Map<? extends String, ? extends JsonNode> m) {
		int size=m.size();
		if(size>0) {
			// A fresh table is sized to exactly the incoming count, and an existing one grows to
			// the combined count if that exceeds its length, so insert never has to grow it during
			// the loop.
			if(mTable==null) {
				resizeTable(size);
			}else if(mTbSize+size>mTable.length) {
				resizeTable(mTbSize+size);
			}
			for(Iterator<? extends Map.Entry<? extends String,? extends JsonNode>> i=m.entrySet().iterator();i.hasNext();) {
				Map.Entry<? extends String,? extends JsonNode> e	=i.next();
				// Entries with null values remove the matching keys, and a null key throws.
				insert(e.getKey(),e.getValue(),false); 
			}
		}
	}
	public JsonNode remove(Object key) {
		return key instanceof String?remove((String)key):null;
	}
	public int size() {
		// Counts both parts, whereas keySet and entrySet report only mTbSize.
		return mArrSize+mTbSize;
	}
	private transient Set<String> mKeySet;
	public Set<String> keySet() {
		if(mKeySet==null)mKeySet=new KeySet();
		return mKeySet;
	}
	private transient Collection<JsonNode> mValues;
	public Collection<JsonNode> values() {
		if(mValues==null){
			mValues = new AbstractCollection<JsonNode>() {
				public Iterator<JsonNode> iterator() {
					return new Iterator<JsonNode>() {
						// Visits the array part first, then the chains bucket by bucket. arrCur is
						// the array index last returned, or -1 once the table part has started.
						private int ver=mVersion;
						private Node current=null;
						private Node next;
						private int index=0;
						private int arrIdx=0;
						private int arrCur=0;
						{
							// Positions next on the head of the first non-empty bucket, leaving
							// index just past that bucket.
							if(mTbSize>0){
								Node[] t = mTable;
								while(index<t.length){
									if((next=t[index++])!=null)break;
								}
							}
						}
						public boolean hasNext() {
							return arrIdx<mArrSize||next!=null;
						}
						public JsonNode next() {
							if(mVersion!=ver)throw new ConcurrentModificationException();
							if(arrIdx<mArrSize){arrCur=arrIdx++;return mArray[arrCur];}
							arrCur=-1;
							Node node=next;
							if(node==null)throw new NoSuchElementException();
							current = node;
							// next is fetched before returning, so a later removal of current does
							// not lose the position. When a chain ends, the scan resumes at index.
							if (((next=node.next)==null)&&(mTbSize>0)){
								Node[] t = mTable;
								while(index<t.length){
									if((next=t[index++])!=null)break;
								}
							}
							return current.value;
						}
						public void remove() {
							if(mVersion!=ver) throw new ConcurrentModificationException();
							if(arrCur>=0&&arrCur<mArrSize){
								JsonTable.this.remove(arrCur);
								// The next element has moved into the removed one's place.
								arrIdx=arrCur;
								arrCur=-1;
								ver=mVersion;
								return;
							}
							Node node = current;
							if(node==null) throw new IllegalStateException();
							current = null;
							// Unlinks only current, since next already points beyond it. ver is
							// then resynced so that iteration can continue.
							JsonTable.this.remove(node.name);
							ver=mVersion;
						}
						
					};
				}
				public int size(){
					return JsonTable.this.size();
				}
				public boolean isEmpty(){
					return JsonTable.this.isEmpty();
				}
				public void clear(){JsonTable.this.clear();}
				public boolean contains(Object o){
					return JsonTable.this.containsValue(o);
				}
			};
		}
		return mValues;
	}

	private transient Set<Map.Entry<String,JsonNode>> mEntrySet;
	public Set<Map.Entry<String,JsonNode>> entrySet() {
		if(mEntrySet==null)mEntrySet=new EntrySet();
		return mEntrySet;
	}
	
	
	final class EntrySet extends AbstractSet<Map.Entry<String,JsonNode>> {
		/**
		 * Counts only named entries, although the outer size() also counts the array.
		 */
		public final int size(){return mTbSize;}
		public final void clear(){JsonTable.this.clearTable();}
		public final Iterator<Map.Entry<String,JsonNode>> iterator() {
			return new EntryIterator();
		}
		public final boolean contains(Object o) {
			if(o instanceof Map.Entry) {
				Map.Entry e=(Map.Entry)o;Object key=e.getKey();Object value=e.getValue();
				if(value!=null&&(key instanceof String))
					return value.equals(findValue((String)key));
			}
			return false;
		}
		public final boolean remove(Object o) {
			if(o instanceof Map.Entry) {
				Map.Entry e=(Map.Entry)o;
				return JsonTable.this.remove(e.getKey(),e.getValue());
			}return false;
		}
		public final Spliterator<Entry<String,JsonNode>> spliterator() {
			return super.spliterator();
		}
	}
	final class KeySet extends AbstractSet<String> {
		public final int size(){return mTbSize;}
		public final void clear(){JsonTable.this.clearTable();}
		public final Iterator<String> iterator(){return new KeyIterator();}
		public final boolean contains(Object o){return JsonTable.this.containsKey(o);}
		/**
		 * A non-String key fails the cast, and a null key reaches remove(String), which throws.
		 */
		public final boolean remove(Object key){return JsonTable.this.remove((String)key)!=null;}
		public final Spliterator<String> spliterator(){return super.spliterator();}
	}
	/**
	 * Walks the chains bucket by bucket. nextNode returns the live Node, so setValue on an entry
	 * from EntryIterator writes straight into the table.
	 */
	abstract class HashIterator{
		int version=mVersion;
		Node next=null;
		Node current=null;
		int index=0;
		HashIterator(){
			if(mTbSize>0){
				Node[] t = mTable;
				while(index<t.length){
					if((next=t[index++])!=null)break;
				}
			}
		}
		public final boolean hasNext(){return next!=null;}
		final Node nextNode() {
			if(mVersion!=version)throw new ConcurrentModificationException();
			Node node=next;
			if(node==null)throw new NoSuchElementException();
			current = node;
			if (((next=node.next)==null)&&(mTbSize>0)){
				Node[] t = mTable;
				while(index<t.length){
					if((next=t[index++])!=null)break;
				}
			}
			return current;
		}
		public final void remove() {
			Node node = current;
			// current is checked before the version, so a second remove after a single next()
			// throws IllegalStateException.
			if(node==null) throw new IllegalStateException();
			if(mVersion!=version) throw new ConcurrentModificationException();
			current = null;
			JsonTable.this.remove(node.name);
			version=mVersion;
		}
	}
	final class KeyIterator extends HashIterator implements Iterator<String> {
        public final String next() { return nextNode().name; }
    }
	final class EntryIterator extends HashIterator implements Iterator<Map.Entry<String,JsonNode>> {
        public final Map.Entry<String,JsonNode> next() { return nextNode(); }
    }

	public NameValueIterator getIterator(){
		// next() must return true before getString, getObject or getName refer to an entry. Only
		// the named part is visited.
		return new NameValueIterator() {
			private int ver=mVersion;
			private int curIndex=0;
			private Node curNode=null;
			@Override
			public void reset() {
				// Restarts the scan and accepts changes made so far by taking the current version.
				ver=mVersion;
				curIndex=0;
				curNode=null;
			}
			@Override
			public boolean next() {
				if(mVersion!=ver)throw new ConcurrentModificationException();
				if(curNode!=null){
					curNode=curNode.next;
					if(curNode!=null) return true;
				}
				if(mTbSize<1) return false;
				Node[] t = mTable;
				while(curIndex<t.length){
					if((curNode=t[curIndex++])!=null)break;
				}
				return curNode!=null;
			}
			@Override
			public String getString() {
				return curNode==null?null:curNode.value.value();
			}
			@Override
			public Object getObject() {
				return curNode==null?null:curNode.value.objectValue();
			}
			@Override
			public String getName() {
				return curNode.name;
			}
		};
	}
	public JsonNode Clone() {
		return Clone(false);
	}
	public JsonTable Clone(boolean clearValue){
		JsonTable node=new JsonTable();int i;
		if(mArrSize>0){
			// Keeps the same capacity and clones each live element.
			node.mArray=new JsonNode[this.mArray.length];
			for(i=0;i<mArrSize;i++)
				node.mArray[i]=this.mArray[i].Clone();
			node.mArrSize=mArrSize;
		}
		if(mTbSize>0){
			Node newNode,lastNode;
			// Keeps the same bucket count and chain order as the source, so the cached hashes
			// still map to the right buckets without rehashing.
			Node[] tb=new Node[this.mTable.length];
			for(i=0;i<this.mTable.length;i++){
				lastNode=null;
				for(Node node_=this.mTable[i];node_!=null;node_=node_.next){
					newNode=new Node();newNode.hashCode=node_.hashCode;
					newNode.name=node_.name;
					newNode.value=node_.value.Clone();
					// clearValue blanks each named value through value(null), while array elements
					// keep their values.
					if(clearValue)newNode.value.value(null);
					if(lastNode==null)
						tb[i]=newNode;
					else
						lastNode.next=newNode;
					lastNode=newNode;
				}
			}
			node.mTbSize=mTbSize;
			node.mTable=tb;
		}
		return node;
	}
	public void merge(JsonTable oth){
		if(oth!=null&&oth.size()>=1){
			// The array part is taken whole from oth only when oth has more elements, which
			// replaces this table's elements. The array is copied, but its nodes are shared.
			if(oth.mArrSize>this.mArrSize){
				this.mArrSize=oth.mArrSize;
				this.mArray=oth.mArray.clone();
			}
			if(oth.mTbSize>0){
				int len=oth.mTable.length,i;
				for(i=0;i<len;i++){
					for(Node ond=oth.mTable[i];ond!=null;ond=ond.next)
						insert(ond.name, ond.value, false);
				}
			}
		}
	}

	/**
	 * A table's object form is the table itself.
	 */
	public Object objectValue(){
		return this;
	}
}
