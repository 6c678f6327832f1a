/*
 * Static and instance helpers for an Android app. They convert dp to pixels, turn a bitmap into
 * PNG bytes and bytes into a Drawable, and parse date text. They also pack and unpack integers as
 * byte arrays in either byte order, format second counts as clock text, show or hide the soft
 * keyboard, build MD5-based file names from URLs, and check whether an Intent resolves. The
 * methods share no state except the logger. Only two call each other: ChangeIndex feeds bytes2int,
 * and getHashedFileName uses getSuffix. The byte helpers differ in order: int2bytes, htonl, toHH
 * and short2bytes write the high byte first, while bytes2int, bytes2short, byte2long and
 * long2bytes put the low byte first.
 */
package com.selnevik.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MyUtil {

	private static final Log LOG = Log.getLog();

	/**
	 * 转换dp 为 px
	 */
	public static int dpToPx(Resources resources, int dp) {
		// applyDimension multiplies dp by the display density and the cast drops the fraction, so
		// 3 dp at density 1.5 gives 4 (4.5 truncated).
		int px = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
		return px;
	}
	
	public static byte[] bitmap2Byte(Bitmap bitmap) {
		long start = System.currentTimeMillis(); 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The bitmap is recycled once its bytes are in baos, so the caller must not draw or reuse
		// it after this call.
		bitmap.recycle();

		// Logs the elapsed milliseconds of compress plus recycle.
		LOG.v("转换图片===" + (System.currentTimeMillis() - start));
		return baos.toByteArray();
	}

	public static Drawable byte2Drawable(byte[] data, Resources res) {
		InputStream in = new ByteArrayInputStream(data);
		Drawable draw = Drawable.createFromResourceStream(res, null, in, "src");
		return draw;
	}

	/**
	 * 字符串转date
	 * 
	 * */
	public static Date stringToDate(String strTime)
	{
		SimpleDateFormat formatter;
		// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from being
		// shared; the text must follow year-month-day hour:minute:second with 24-hour hours.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ParsePosition pos = new ParsePosition(0);
		// This overload returns null instead of throwing when the text does not match; pos is
		// never checked, so text after a matching prefix is ignored.
		Date strtodate = formatter.parse(strTime, pos);
		return strtodate;
	}
	/*
	 * *
	 * 小端
	 */
	public int bytes2int(byte[] bs) {
		int res = 0;
		int wei = 4;
		for (int i = 0; i < wei; i++) {
			res <<= 8;
			// The & 0xff stops a negative byte from sign-extending into the upper bits already
			// built.
			res |= (bs[wei - 1 - i] & 0xff);
		}
		return res;
	}
	/**
	 * Writes big-endian, bs[0] being the top byte: 0x12345678 gives {0x12,0x34,0x56,0x78}, the
	 * reverse of the order bytes2int reads.
	 */
	public static byte[] int2bytes(int x)
	{
	    byte[] bs=new byte[4];
	    int wei=4;
	    for(int i=0;i<wei;i++)
	    {
	        bs[i]=(byte)(x >>>(24-i*8));
	          
	    }
	    return bs;
	}
	/**
	 * len 0 returns 0; with len above 4 the earlier-read high bytes shift out, so only bs[0..3]
	 * remain in the result.
	 */
	public  int bytes2int(byte[] bs,int len) {
		int res=0;
		for(int i=0;i<len;i++)
		{
		   res<<=8;
		   // Reads bs[len - 1] first, so bs[0] ends up in the lowest byte, like bytes2int(byte[]):
		   // with len 2, {0x34,0x12} gives 0x1234.
		   res|=(bs[len-1-i] & 0xff);
		}
		  return res;
	}
	
	public int ChangeIndex(int access)
	{
		byte[] byteIndex = new byte[4];
		byteIndex[0]= (byte) (access & 0xFF);
		byteIndex[1]= (byte) ((access & 0xFF00) >> 8);
		byteIndex[2]= (byte) ((access & 0xFF0000) >> 16);
		// Each entry takes its own byte of access, lowest first, and the last takes its high byte;
		// bytes2int then puts the high byte at the top: 0x12345678 gives 0x12345678.
		byteIndex[3]= (byte) ((access & 0xFF000000) >> 24);

		return bytes2int(byteIndex);
	}
	
	public int random()
	{
		// A new Random is seeded on each call; the value spans the whole int range, negatives
		// included.
		Random rd = new Random();
		return rd.nextInt();
	}
	
	/**
	 * Big-endian pair: 0x1234 gives {0x12,0x34}, the same result as short2bytes.
	 */
	public static byte[] toHH(short  n)  
	{  
	    byte[] b = new byte[2];  
	    b[1] = (byte) (n & 0xff);  
	    b[0] = (byte) (n >> 8 & 0xff);  
	     
	    return b;  
	}
	
	 /**
	  * Network (big-endian) order, matching int2bytes: 0x12345678 gives {0x12,0x34,0x56,0x78}.
	  */
	 byte[] htonl(int srcint)
	{
		byte[] out=new byte[4];
		out[0]=(byte)((srcint>>24)&0xFF);
		out[1]=(byte)((srcint>>16)&0xFF);
		out[2]=(byte)((srcint>>8)&0xFF);
		out[3]=(byte)(srcint&0xFF);
		return out;
	}
	


	 
	public  int ntohl(int srcint)
	{
		              // Swaps the four bytes: 0x12345678 gives 0x78563412; the top byte uses >>>
		              // so no sign bits fill in, and the last term's mask already cleared the sign
		              // bit before its >>.
		              return (srcint & 0xFF000000) >>> 24 |
		                      (srcint & 0xff) << 24 |
		                      (srcint & 0xff00) << 8 |
		                      (srcint & 0xff0000) >> 8;
	}
	
	
	public byte[] long2bytes(long x) {
		int wei = 8;
		byte[] bs = new byte[wei];
		for (int i = 0; i < wei; i++) {
			// Fills bs big-endian: i = 0 stores the lowest byte in bs[7], and i = 7 stores x >>>
			// 56 in bs[0].
			bs[wei - 1 - i] = (byte) (x >>> (64 - (wei - i) * 8));
		}
		
		
		// Reversing makes the result little-endian with bs1[0] lowest, the order byte2long reads,
		// so byte2long(long2bytes(x)) returns x.
		byte bs1[] = {bs[7],bs[6],bs[5],bs[4],bs[3],bs[2],bs[1],bs[0]};
		
		return bs1;
	}
	
	public byte[] ChangeByteOrder(byte[] src,int len)
	{
		byte[] byteIndex = new byte[len];
		for(int i=0;i<len;i++)
		{
			// Reverses the first len bytes of src; len larger than src.length throws.
			byteIndex[i] = src[len-i-1];
		}	
		return byteIndex;
	}
	
    public long byte2long(byte[] res) { 
        // 小端：res[0]为最低8位
        long addr = 0;
        int j = 0;
        for(int i = 0; i < 8; i++){
        	// The byte widens with its sign, so adding 256 maps negatives to 0..255, e.g. (byte)
        	// 0xFF becomes 255.
        	long n = res[i];
        	if(n < 0){
        		n += 256;
        	}
        	// n is a long, so shifts up to 56 keep every bit: {1,0,...} gives 1, {0,1,0,...} gives
        	// 256.
        	addr += n<<j;
        	j += 8;
        }
        return addr; 
    }
    
	public long byte2longB(byte[] bytes, int offSet, int len) {
		// At most four bytes from offSet are read, little-endian, e.g. {0x01,0xFF} with len 2
		// gives 0xFF01.
		if (len > 4) {
			len = 4;
		}
		// The byte at offSet is read even when len is 0 or negative.
		long value = 0;
    	// The two masks together keep all eight bits of each byte, and the top bit is widened to
    	// long before its shift, so the result is unsigned (0 to 0xFFFFFFFF).
    	value |= ((bytes[offSet] & (0x80))|(bytes[offSet] & (0x7F)));
    	for(int i = 1; i < len; i++){
    		// {0,0,0,0x80} with len 4 gives 2147483648, not a negative number.
    		value |= (((long) (bytes[offSet + i] & 0x80) << (i*8)) | ((bytes[offSet + i] & 0x7F) << (i*8)));
    	}
    	return value;
    }
	
	
	/**
	 * Each of the first 64 entries equal to exactly 1 sets bit i, entry 0 lowest, and any other
	 * value counts as 0: {1,0,1,0,...} gives 5.
	 */
	public long bitsToLong(byte[] bytes) {
		long value = 0;
    	for(int i = 0; i < 64; i++){
    		if(1 == bytes[i])
    			value += (1L<<i);
    	}
    	return value;
    }
	
	/**
	 * Little-endian pair: {0x34,0x12} gives 0x1234, and {0x00,0x80} gives -32768 because the
	 * compound shift narrows back to short.
	 */
	public short bytes2short(byte[] bs) {
       short res = 0;
       int wei = 2;
       for(int i=0;i<wei;i++)
       {
         res <<= 8;
         res |= (bs[wei-1-i] & 0xff);
       }    
       return res;
    }
	
	public byte[] short2bytes(short s){
        byte[] buf=new byte[2];
        // s widens to a sign-extended int but the mask keeps only its high byte, so -1 gives
        // {0xFF,0xFF}.
        buf[0]=(byte) ((s&0xff00)>>8);
        buf[1]=(byte) (s&0xff);
        return buf;
    }
	
	/*
	 * * 将秒数转换成  时分秒 
	 */
	public  static String num2time(int mys)
	{
			 String time="00:00:00";
			 // Chooses by range: under 60 only seconds are set, under 3600 minutes too, otherwise
			 // hours as well; any part below 10 gets a leading zero, so 59 gives "00:00:59", 605
			 // gives "00:10:05" and 3725 gives "01:02:05".
			 if((mys) < 60)
			  {
			   time = "00:00:";
			   if(mys < 10)
			   {
			    time += "0" + mys;
			   }
			   else
			   {
			    time += mys;
			   }
			  }
			  else if((mys) >= 60 && (mys) < 3600)
			  {
			   int mins = (mys) / 60;
			   int seconds = (mys) % 60;
			   if(mins < 10)
			   {
			    time = "00:0" + mins + ":";
			    if(seconds < 10)
			    {
			     time += "0" + seconds;
			    }
			    else
			    {
			     time += seconds;
			    }
			   }
			   else
			   {
			    time = "00:" + mins + ":";
			    
			    if(seconds < 10)
			    {
			     time += "0" + seconds;
			    }
			    else
			    {
			     time += seconds;
			    }
			   }
			  }
			  else if((mys) >= 3600)
			  {
			   // Hours are not capped, so 360000 gives "100:00:00".
			   int hours = (mys) / 3600;
			   int mins = ((mys) % 3600) / 60;
			   int seconds = (mys) % 60;
			   if(hours < 10)
			   {
			    if(mins < 10)
			       {
			        if(seconds < 10)
			        {
			         time = "0" + hours + ":0" + mins + ":0" + seconds;
			        }
			        else
			        {
			         time = "0" + hours + ":0" + mins + ":" + seconds;
			        }
			       }
			       else
			       {
			        if(seconds < 10)
			        {
			         time = "0" + hours + ":" + mins + ":0" + seconds;
			        }
			        else
			        {
			         time = "0" + hours + ":" + mins + ":" + seconds;
			        }
			       }
			  }
			  else
			  {
			   if(mins < 10)
			       {
			        if(seconds < 10)
			        {
			         time = hours + ":0" + mins + ":0" + seconds;
			        }
			        else
			        {
			         time = hours + ":0" + mins + ":" + seconds;
			        }
			       }
			       else
			       {
			        if(seconds < 10)
			        {
			         time = hours + ":" + mins + ":0" + seconds;
			        }
			        else
			        {
			         time = hours + ":" + mins + ":" + seconds;
			        }
			       }
			  }
			 }
			 return time;
			
	}
	
	/**
	 * 隐藏虚拟键盘
	 * 
	 * @param v
	 *            输入框焦点
	 */
	public static boolean hideInputMethod(Context context, View v) {

		if (context == null || v == null) {
			return false;
		}
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {

			// Hides using the view's window token; false comes back when context or view is null
			// or no manager is found.
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}

		return false;
	}

	/**
	 * 显示虚拟键盘,即在键盘上方显示编辑内容的输入窗
	 * 
	 * @param v
	 *            输入框焦点
	 */
	public static boolean showInputMethod(Context context, View v) {

		if (context == null || v == null) {
			return false;
		}

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			return imm.showSoftInput(v, 0);
		}
		return false;
	}
	
	/**
	 * 将尺寸乘以屏幕密度(即DP转换为像素)
	 */
	public static float dpToPixel(Context context,float dp) 
	{  
	    // Same product as dpToPx but without truncation: 3 dp at density 1.5 gives 4.5.
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    return  dp*scale;  
	}  
	
	/**
	 * Returns a hashed file name for the given URL.
	 * @param url The URL to return the hashed file name for
	 * @return the hashed file name
	 */
	public static String getHashedFileName(String url) {

		// A null URL or one ending in a slash names a directory, not a file, so no name is built.
		if (url == null || url.endsWith("/")) {
			return null;
		}

		String suffix = getSuffix(url);
		StringBuilder hexString = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] digested = digest.digest(url.getBytes("UTF-8"));
			hexString = new StringBuilder();
			for (int i = 0; i < digested.length; i++) {
				// Each digest byte is written in hex without padding, so 0x0a adds just "a" and
				// the name is 16 to 32 hex characters long.
				hexString.append(Integer.toHexString(0xFF & digested[i]));
			}
		} catch (Exception e) {
			// An exception here comes before hexString is set, so the method then returns null.
			e.printStackTrace();
		}

		// An empty suffix gives a name that ends in a dot; a null suffix gives null.
		if (hexString != null && suffix != null) {
			return hexString.toString() + "." + suffix;
		} else {
			return null;
		}
	}
	
	/**
	 * @param url The URL to return the suffix for
	 * @return The suffix
	 */
	private static String getSuffix(String url) {

		int i = url.lastIndexOf(".");

		int lastSlashIndex = url.lastIndexOf("/");

		if (i < lastSlashIndex) {
			return "";
		}

		if (i != -1) {
			return url.substring(i + 1);
		} else {
			return null;
		}
	}
	
	/**
	 * 检查Intent是否可用
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
		// startActivity needs; true when at least one matches.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
