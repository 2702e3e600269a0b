/*
 * Converts between metric and imperial lengths (centimetres, metres, yards, feet and inches),
 * kilograms and pounds, and kilometres and miles, using static methods that share a few rate
 * constants. Most conversions come in up to three forms: a double result, a rounded int from
 * Math.round, and a truncated int from an (int) cast, which drops the fraction toward zero. Each
 * reverse conversion divides by the same rate its forward conversion multiplies by. String
 * overloads only parse the text and delegate, so they throw NumberFormatException for text that is
 * not a number.
 */
package com.zendavex.library.utils;

/**
 * 单位转换
 */
public class UnitConverter {
	/** 英寸与厘米换算率 */
	public static final double CM_TO_INCH = 0.39370078740157477;
	/** 米与英寸换算率 */
	public static final double M_TO_INCH = 39.370078740157474;
	/** 英尺与米换算率 */
	public static final double M_TO_FOOT = 3.2808398950131;
	/** 英尺与英寸换算率: 1尺有12寸  */
	public static final int FOOT_TO_INCH = 12;
	/** 米与码换算率 */
	public static final double M_TO_YARD = 1.0936132983377078;

	/**
	 * 米转码
	 */
	public static double metre2Yard(double metre) {
		return metre * M_TO_YARD;
	}
	/**
	 * 米转码
	 */
	public static int metre2YardNoRound(double metre) {
		// Truncates toward zero, so 100 m gives 109.36 yards, returned as 109.
		return (int) (metre * M_TO_YARD);
	}
	public static int[] cmToInch(int cm) {
		// Widens to double so the int and String overloads share the rounding path below.
		return cmToInch((double) cm);
	}
	/**
	 * 厘米转英尺英寸（返回数组：0尺 + 1寸）
	 */
	public static int[] cmToInch(double cm) {
		// 厘米->英寸（返回int）
		int inch = (int)Math.round(cm * CM_TO_INCH);
		// Rounds before splitting: 180 cm gives 70.87 inches, which rounds to 71 and becomes {5,
		// 11}.
		return inchToFootInch(inch);
	}
	
	/**
	 * 厘米转英尺英寸（返回数组：0尺 + 1寸）
	 */
	public static int[] cmToInchArrayNoRound(double cm) {
		// 厘米->英寸（返回int）
		int inch = cmToInchNoRound(cm);
		// Truncates before splitting, so the same 180 cm gives 70 inches and {5, 10}; the two
		// array forms can differ by one inch.
		return inchToFootInch(inch);
	}
	
	/**
	 * 厘米转英寸  （四舍五入）
	 */
	public static int cmToInchRound(double cm) {
		// Math.round rounds halves up, so 2.5 becomes 3 and -2.5 becomes -2.
		return (int)Math.round(cm * CM_TO_INCH);
	}
	
	/**
	 * 厘米转英寸  （四舍五入）
	 */
	public static int cmToInchRound(String cm) {
		return cmToInchRound(Double.parseDouble(cm));
	}
	/**
	 * 厘米转英寸 (不四舍五入)
	 */
	public static int cmToInchNoRound(double cm) {
		return (int)(cm * CM_TO_INCH);
	}
	
	/**
	 * 厘米转英寸  （不四舍五入）
	 */
	public static int cmToInchNoRound(String cm) {
		return cmToInchNoRound(Double.parseDouble(cm));
	}
	
	
	/**
	 * 英寸转尺寸（返回数组：0尺 + 1寸）
	 */
	public static int[] inchToFootInch(int inch) {
		// 整除部分 = 尺
		int foot = inch / FOOT_TO_INCH;
		// 余   部分 = 寸
		inch = inch % FOOT_TO_INCH;
		// Integer division and remainder turn 71 into {5, 11}. Both truncate toward zero, so a
		// negative total such as -13 gives {-1, -1}.
		return new int[]{ foot, inch };
	}
	
	/**
	 * 英寸转尺寸（返回数组：0尺 + 1寸）
	 */
	public static int[] inchToFootInch(String  inch) {
		// Integer.parseInt accepts only whole numbers, so text such as "5.5" throws
		// NumberFormatException.
		return inchToFootInch(Integer.parseInt(inch));
	}

	/**
	 * 厘米转英尺英寸（返回数组：0尺 + 1寸）
	 */
	public static int[] cmToInch(String cm) {
		return cmToInch(Double.parseDouble(cm));
	}
	
	/**
	 * 厘米转英尺英寸（返回数组：0尺 + 1寸） 不四舍五入
	 */
	public static int[] cmToInchArrayNoRound(String cm) {
		return cmToInchArrayNoRound(Double.parseDouble(cm));
	}
	
	/**
	 * 尺寸转成厘米 （返回double）
	 */
	public static double inchToCm(int foot, int inch) {
		
		// Combines feet and inches into whole inches, then divides by the cm-to-inch rate: 5 ft 11
		// in is 71 in, about 180.34 cm.
		return footInchToInch(foot, inch) /  CM_TO_INCH;
	}
	
	public static double inchToCmDouble(int inch) {
		return inchToCmDouble((double) inch);
	}
	
	/**
	 * 尺寸转厘米
	 */
	public static double inchToCmDouble(double inch) {
		return inch /  CM_TO_INCH;
	}
	
	/**
	 * 尺寸转厘米 
	 */
	public static double inchToCmDouble(String inch)
	{
		return inchToCmDouble(Double.parseDouble(inch));
	}
	
	/**
	 * 尺寸转厘米 四舍五入
	 */
	public static int inchToCmRound(double inch)
	{
		return(int) Math.round(inchToCmDouble(inch)) ;
	}
	
	/**
	 * 尺寸转厘米 四舍五入
	 */
	public static int inchToCmRound(String inch)
	{
		return inchToCmRound(Double.parseDouble(inch));
	}
	
	/**
	 * 尺寸转厘米 不四舍五入
	 */
	public static int inchToCmNoRound(String inch)
	{
		return inchToCmNoRound(Double.parseDouble(inch));
	}
	
	/**
	 * 尺寸转厘米 不四舍五入
	 */
	public static int inchToCmNoRound(double inch)
	{
		return (int)(inch /  CM_TO_INCH);
	}
		
	
	public static int footInchToInch(int foot, int inch) {
		// Foot * 12 is int arithmetic and wraps around for very large foot values. Inch is added
		// as given, so values of 12 or more are not carried into feet.
		return foot * FOOT_TO_INCH  + inch;
	}
	
	public static int inchToCmNoRound(int foot, int inch) {
		// Truncates the same quotient that inchToCm returns, so 5 ft 11 in gives 180 instead of
		// 180.34.
		return  (int) (footInchToInch(foot, inch) /  CM_TO_INCH);
	}
	
	public static int inchToCmNoRound(String foot, String inch) {
		// Both parts are parsed as whole numbers, and a decimal in either one throws
		// NumberFormatException.
		return inchToCmNoRound(Integer.parseInt(foot), Integer.parseInt(inch));
	}
	
	public static double inchToCm(String foot, String inch) {
		return inchToCm(Integer.parseInt(foot), Integer.parseInt((inch)));
	}
	
	
	/** 体重相关 **************************************************************
	 * ***********************************************************************
	 **/
	
	/** 磅与公斤之间的换算率 */
	public static final double KG_TO_POUND = 2.20462;
	/**
	 * Kg转磅（四舍五入）
	 */
	public static int kgToPoundRound(double kg) {
		// 70 kg gives 154.32 pounds, which rounds to 154.
		return (int) Math.round(kgToPoundDouble(kg));
	}
	
	/**
	 * Kg转磅（四舍五入）
	 */
	public static int kgToPoundRound(String kg) {
		return kgToPoundRound(Double.parseDouble(kg));
	}
	
	/**
	 * Kg转磅 （不四舍五入）
	 */
	public static int kgToPoundNoRound(String kg) {
		return (int) kgToPoundDouble(kg);
	}
	
	public static int kgToPoundNoRound(double kg) {
		return (int) kgToPoundDouble(kg);
	}
	
	/**
	 *  kg转磅
	 */
	public static double kgToPoundDouble(double kg) {
		return kg * KG_TO_POUND;
	}
	
	/**
	 *  kg转磅
	 */
	public static double kgToPoundDouble(String kg) {
		return kgToPoundDouble(Double.parseDouble(kg));
	}
	
	/**
	 *  磅转kg
	 */
	public static double poundToKgDouble(double pound) {
		return pound / KG_TO_POUND;
	}
	
	/**
	 *  磅转kg
	 */
	public static double poundToKgDouble(String pound) {
		return poundToKgDouble(Double.parseDouble(pound));
	}
	
	/**
	 * 磅转Kg（四舍五入）
	 */
	public static int poundToKg(double pound) {
		// Reverse of kgToPoundRound: 154 pounds gives 69.85 kg, which rounds to 70, while
		// poundToKgNoRound returns 69.
		return (int) Math.round(poundToKgDouble(pound));
	}
	
	/**
	 * 磅转Kg（四舍五入）
	 */
	public static int poundToKg(String pound) {
		return poundToKg(Double.parseDouble(pound));
	}
	
	/**
	 * 磅转Kg  （不四舍五入）
	 */
	public static int poundToKgNoRound(String pound) {
		return (int) poundToKgDouble(pound);
	}
	
	/**
	 * 磅转Kg（不四舍五入）
	 */
	public static int poundToKgNoRound(double pound) {
		return (int) poundToKgDouble(pound);
	}
	
	/** 公里与英里之间的换算率 */
	public static final double KM_TO_MILE = 0.62137;
	/**
	 * Km转英里
	 */
	public static double kmToMileDouble (double km) {
		return km * KM_TO_MILE;
	}
	
	/**
	 * Km转英里
	 */
	public static double kmToMileDouble (String km) {
		return kmToMileDouble(Double.parseDouble(km));
	}
	
	/**
	 * Km转英里（四舍五入）
	 */
	public static int kmToMile(double km) {
		// 10 km gives 6.21 miles, which rounds to 6.
		return (int) Math.round(kmToMileDouble(km));
	}
	
	/**
	 * Km转英里（四舍五入）
	 */
	public static int kmToMile (String km) {
		return kmToMile(Double.parseDouble(km));
	}
	
	/**
	 * Km转英里（不四舍五入）
	 */
	public static int kmToMileNoRound(double km) {
		return (int) kmToMileDouble(km);
	}
	
	/**
	 * Km转英里（不四舍五入）
	 */
	public static int kmToMileNoRound(String km) {
		return (int) kmToMileDouble(km);
	}
	
	/**
	 * 英里转Km
	 */
	public static double mileToKmDouble(double mile) {
		// Dividing by the forward rate means 10 miles gives about 16.09 km.
		return mile / KM_TO_MILE ;
	}
	
	/**
	 * 英里转Km
	 */
	public static double mileToKmDouble(String mile) {
		return  mileToKmDouble(Double.parseDouble(mile));
	}
	
	/**
	 * 英里转Km（四舍五入）
	 */
	public static int mileToKm(double mile) {
		return (int) Math.round(mileToKmDouble(mile));
	}
	
	/**
	 * 英里转Km（不四舍五入）
	 */
	public static int mileToKmNoRound(double mile) {
		return (int) mileToKmDouble(mile);
	}
	
	/**
	 * 英里转Km（不四舍五入）
	 */
	public static int mileToKmNoRound(String mile) {
		return (int) mileToKmDouble(mile);
	}
	
	/**
	 * 英里转Km（四舍五入）
	 */
	public static int mileToKm(String mile) {
		return  mileToKm(Double.parseDouble(mile));
	}
	
	public static void main(String[] args) {
		System.out.println(67.71653543307086);
	}
}
