/*
 * Builds fixed 20-byte commands, writes them to the device's command characteristic, and puts
 * multi-packet replies back together. Every build and write overload ends in buildCmd and
 * writeCmd(byte[]). The mass-data methods either run a ReadMassDataCmd at once or hand it to the
 * application's queue, which runs one at a time. ReadMassDataCmd registers its OnMassDataListener
 * with the application before writing. The listener collects packets by index, passes a complete
 * or broken reply to the subclass's AllPacketsReceived, and, when queued, tells the application to
 * move on to the next command.
 */
package com.zendavex.cardioconnect;

import android.content.Context;
import android.util.SparseArray;

import com.zendavex.library.ble.BleGoogleManager;
import com.zendavex.library.utils.ByteUtil;
import com.zendavex.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 蓝牙指令，
 * 这里定义了通用的功能，
 * 1.提供构建cmd的指令构建
 * 2.提供了消息发送的两种方式
 * 3.提供分包消息接收机制
 * 4.提供了蓝牙大数据接收基类机制
 * 5.依赖BleGoogleManager
 * 6.依赖BleSportsApplication中的大数据执行队列实现方式
 * 7.依赖 NordicBleUUID
 */
public abstract class BleOperation {
	private static final String TAG = "BleOperation";

	// 标志着数据帧 需要设备进行数据校验的次数
	private static final int PACKET_FOR_CONFIRM = 10;

	// ==================
	// BLE数据相关
	// ================
	protected BleGoogleManager bleManager;
	protected Context mContext;

	public BleOperation(Context context, BleGoogleManager bleManager) {
		this.bleManager = bleManager;
		this.mContext = context;
	}

	/**
	 * Sends a one-byte payload holding only the sub-command, so the data length is fixed at 1.
	 */
	protected void writeCmdOfFixedDataLength(int cmdId, int subCmdId) {
		writeCmd(cmdId, 1, subCmdId);
	}

	/**
	 * The payload is two bytes, sub-command then call ID, so the length is fixed at 2.
	 */
	protected void writeCmdOfFixedDataLength(int cmdId, int subCmdId, int callId) {
		writeCmd(cmdId, 2, subCmdId, callId);
	}

	protected void writeCmd(int cmdId, int dataLength, int subCmdId, int callId) {
		// The casts keep only the low 8 bits of each int, so 0x1A3 becomes 0xA3.
		byte[] dataBuffer = new byte[] { (byte) subCmdId, (byte) callId };
		this.writeCmd(cmdId, dataLength, dataBuffer);
	}

	protected byte[] buildCmd(int cmdId, int dataLength, int subCmdId, int callId) {
		byte[] dataBuffer = new byte[] { (byte) subCmdId, (byte) callId };
		return this.buildCmd(cmdId, dataLength, dataBuffer);
	}

	/**
	 * The buffer here always holds one byte, so any dataLength other than 1 makes buildCmd reject
	 * it.
	 */
	protected void writeCmd(int cmdId, int dataLength, int subCmdId) {
		byte[] dataBuffer = new byte[] { (byte) subCmdId };
		this.writeCmd(cmdId, dataLength, dataBuffer);
	}

	protected byte[] buildCmd(int cmdId, int dataLength, int subCmdId) {
		byte[] dataBuffer = new byte[] { (byte) subCmdId };
		return this.buildCmd(cmdId, dataLength, dataBuffer);
	}

	protected void writeCmd(int cmdId, int dataLength, byte[] dataBuffer) {
		byte[] cmdBuffer = this.buildCmd(cmdId, dataLength, dataBuffer);

		this.writeCmd(cmdBuffer);
	}

	protected byte[] buildCmd(int cmdId, int dataLength, byte[] dataBuffer) {
		// 20字节的蓝牙消息，首个字节为消息ID，第二个字节为数据长度，余下18个字节为数据区
		byte[] cmdBuffer;
		// On invalid input this returns an empty array rather than null. writeCmd then rejects it
		// for not being 20 bytes, so the command is logged and never sent. For example, cmdId 0x05
		// with data {0x01, 0x02} and length 2 gives 05 02 01 02 followed by 16 zero bytes.
		if (dataBuffer == null || dataBuffer.length > 18 || dataBuffer.length != dataLength) {
			L.e(TAG, "buildCmd: data is invalid");
			cmdBuffer = new byte[0];
		} else {
			cmdBuffer = new byte[20];

			cmdBuffer[0] = (byte) cmdId;
			cmdBuffer[1] = (byte) dataLength;
			ByteUtil.copyBytesInto(cmdBuffer, 2, dataBuffer);
		}

		return cmdBuffer;
	}

	protected void writeCmd(byte[] cmdBuffer) {
		// 检验消息的合法性
		if (cmdBuffer == null || cmdBuffer.length != 20) {
			L.e(TAG, "writeCmd: cmd is invalid");
			return;
		}

		// Every valid command goes to the same service and command characteristic. The hex log is
		// written after the write call returns.
		this.bleManager.writeCharacristic(cmdBuffer, NordicBleUUID.UDS_SERVICE_UUID, NordicBleUUID.UDS_CHAR_CMD_UUID);

		L.w(TAG, "writeCmd:" + ByteUtil.toHexString(cmdBuffer));
	}

	/************************** 大数据读取，正常队列读取 ******************************************************/
	protected void writeCmdOfReadMassDataInQueue(int cmdId, int dataLength, byte[] dataBuffer, OnMassDataListener massDataListener) {
		byte[] cmdBuffer = this.buildCmd(cmdId, dataLength, dataBuffer);
		writeCmdOfReadMassDataInQueue(cmdBuffer, massDataListener);
	}

	protected void writeCmdOfReadMassDataInQueue(int cmdId, int dataLength, int subCmdId, OnMassDataListener massDataListener) {
		byte[] cmdBuffer = this.buildCmd(cmdId, dataLength, subCmdId);
		writeCmdOfReadMassDataInQueue(cmdBuffer, massDataListener);
	}

	protected void writeCmdOfReadMassDataInQueue(int cmdId, int dataLength, int subCmdId, int callId, OnMassDataListener massDataListener) {
		byte[] cmdBuffer = this.buildCmd(cmdId, dataLength, subCmdId, callId);
		writeCmdOfReadMassDataInQueue(cmdBuffer, massDataListener);
	}

	/**
	 * In this queued variant the command only runs once every earlier queued command has finished
	 * or timed out.
	 */
	protected void writeCmdOfReadMassDataInQueue(byte[] cmdBuffer, OnMassDataListener massDataListener) {
		ReadMassDataCmd cmd = new ReadMassDataCmd(cmdBuffer, this, massDataListener);
		cmd.addIntoQueue();
	}

	/************************** 大数据读取，立即读取 ******************************************************/

	protected void writeCmdOfReadMassData(int cmdId, int dataLength, byte[] dataBuffer, OnMassDataListener massDataListener) {
		byte[] cmdBuffer = this.buildCmd(cmdId, dataLength, dataBuffer);
		writeCmdOfReadMassData(cmdBuffer, massDataListener);
	}

	public void writeCmdOfReadMassData(int cmdId, int dataLength, int subCmdId, OnMassDataListener massDataListener) {
		byte[] cmdBuffer = this.buildCmd(cmdId, dataLength, subCmdId);
		writeCmdOfReadMassData(cmdBuffer, massDataListener);
	}

	protected void writeCmdOfReadMassData(int cmdId, int dataLength, int subCmdId, int callId, OnMassDataListener massDataListener) {
		byte[] cmdBuffer = this.buildCmd(cmdId, dataLength, subCmdId, callId);
		writeCmdOfReadMassData(cmdBuffer, massDataListener);
	}

	/**
	 * In this immediate variant the listener's queue flag is not set, so its completion does not
	 * advance the application queue, and no application timeout is scheduled for it.
	 */
	protected void writeCmdOfReadMassData(byte[] cmdBuffer, OnMassDataListener massDataListener) {
		new ReadMassDataCmd(cmdBuffer, this, massDataListener).execute();
	}

	// ===================
	// Getter/Setter
	// ==================
	public BleGoogleManager getBleManager() {
		return bleManager;
	}

	/**
	 * Rebuilds one reply from numbered packets. One instance can serve reply after reply, because
	 * its count and map are reset after each completion or error.
	 */
	public abstract static class OnMassDataListener {
		private static final String TAG = "OnMassDataListener";

		/**
		 * This counts arrivals, including repeated indices. allPacketsMap holds one payload per
		 * index, so a repeated index overwrites its entry but still adds to the count.
		 */
		private int receivedPacketsCount = 0;
		private SparseArray<byte[]> allPacketsMap = new SparseArray<byte[]>();

		// 本次监听是否是在大数据读取队列中的
		private boolean isInMassDataQueue;

		public void setIsInMassDataQueue(boolean isInMassDataQueue) {
			this.isInMassDataQueue = isInMassDataQueue;
		}

		public void reset() {
			this.receivedPacketsCount = 0;
			this.allPacketsMap.clear();
		}

		public void receivedOnePacket(byte[] packetBuffer) {
			++this.receivedPacketsCount;

			// 每一帧最前面两个字节代表总共有多少帧数据，接下来两个字节是帧索引
			int totalPacketCount = ByteUtil.getUIntLessEndian(packetBuffer[0], packetBuffer[1]);
			int packetIndex = ByteUtil.getUIntLessEndian(packetBuffer[2], packetBuffer[3]);

			// The bytes after the 4-byte header are stored under their index. Indices start at 1,
			// since index 0 is rejected below.
			this.allPacketsMap.put(packetIndex, Arrays.copyOfRange(packetBuffer, 4, packetBuffer.length));

			// 索引为0，或最后一帧与已收帧数不一致时，视为异常，丢弃数据并结束本次接收
			if (packetIndex == 0
					|| (totalPacketCount == packetIndex && totalPacketCount != receivedPacketsCount)
					|| (receivedPacketsCount == totalPacketCount && totalPacketCount != packetIndex)) {
				// Example with a total of 3: if index 3 arrives second, the count of 2 differs
				// from the total. If the third arrival has index 2, the count equals the total but
				// the index does not. In both cases the map is cleared first, so the subclass
				// handler receives an empty map, and a queued command still counts as finished.
				L.e(TAG, "packetAmount=" + totalPacketCount + ", packetIndex=" + packetIndex + ", receivedPacketsCount=" + receivedPacketsCount);

				this.allPacketsMap.clear();
				this.receivedPacketsCount = 0;
				this.AllPacketsReceived();
				return;
			}

			// On normal completion the handler sees the full map before it is cleared. It must
			// take what it needs before returning.
			if (this.receivedPacketsCount == totalPacketCount) {
				L.i(TAG, getClass() + " all data receive finished. packetAmount=" + totalPacketCount);
				this.AllPacketsReceived();
				this.receivedPacketsCount = 0;
				allPacketsMap.clear();
			}
		}

		private void notifyDevicePacketReceived() {
		}

		/**
		 * Runs on both completion and error. Only a queued listener reports to the application,
		 * which then cancels the timeout, removes the head command and starts the next one.
		 */
		private void AllPacketsReceived() {
			this.AllPacketsReceived(allPacketsMap);
			if (this.isInMassDataQueue)
				BleSportsApplication.getInstance().massDataCmdExecuteSucceed();
		}

		// =======
		// ArrayList<Byte>转Byte
		// ========
		protected Byte[] convert2ByteArray(SparseArray<byte[]> sparseArray, int startIndex, int endIndex) {
			ArrayList<Byte> arrayList = new ArrayList<Byte>();
			byte[] array;
			for (int index = startIndex; index <= endIndex; ++index) {
				array = sparseArray.get(index);
				for (int i = 0; array != null && i < array.length; i++) {
					arrayList.add(array[i]);
				}
			}

			Byte[] byteArray = new Byte[arrayList.size()];
			arrayList.toArray(byteArray);

			return byteArray;
		}

		// ===
		// 提取数据，移除每16个字节中的首个字节
		// ====
		protected byte[] removeFirstByteForEvery16Byte(Byte[] dataBytes) {
			// Example: 32 bytes drop bytes 0 and 16, leaving 30. 20 bytes drop bytes 0 and 16 too,
			// leaving 18.
			int realDataSize = dataBytes.length - (dataBytes.length + 15) / 16;
			byte[] realDatas = new byte[realDataSize];
			int indexRealDatas = 0;
			for (int i = 0; i < dataBytes.length; i++) {
				if ((i % 16) == 0) {
					continue;
				}

				realDatas[indexRealDatas] = dataBytes[i];
				indexRealDatas++;
			}

			return realDatas;
		}

		// ====
		// 提取每包数所在的开始索引
		// ====
		protected Byte[] getDataIndexForEvery16Byte(Byte[] dataBytes) {
			List<Byte> dataIndexList = new ArrayList<Byte>();
			for (int i = 0; i < dataBytes.length; i += 16) {
				if (i == 0 || dataIndexList.get(dataIndexList.size() - 1) != dataBytes[i]) {
					dataIndexList.add(dataBytes[i]);
				}
			}

			Byte[] dataIndexArray = new Byte[dataIndexList.size()];
			dataIndexList.toArray(dataIndexArray);

			return dataIndexArray;
		}

		/**
		 * Rounds up to the next multiple of 15 and leaves multiples unchanged: 0 stays 0 and 16
		 * becomes 30.
		 */
		protected int getNexDataIndex(int startIndex) {
			int modFifteen = startIndex % 15;

			if (modFifteen != 0) {
				// 如果是7，+=8; 如果是1,+=14
				startIndex += 15 - modFifteen;
			}

			return startIndex;
		}

		/**
		 * A null or empty map counts as empty. A map with one packet counts as empty only if that
		 * packet, looked up under index 1, is all zero bytes. Two or more packets never count as
		 * empty.
		 */
		protected boolean isEmptyData(SparseArray<byte[]> massDataMap) {
			if (massDataMap == null || massDataMap.size() == 0)
				return true;

			// 只有一包数据时，检查是否全为0
			if (massDataMap.size() == 1) {
				boolean allValueIsZero = true;
				byte[] array = massDataMap.get(1);
				for (int i = 0; i < array.length; i++) {
					if (array[i] == 0)
						continue;

					allValueIsZero = false;
					break;
				}

				return allValueIsZero;
			}

			return false;
		}

		/**
		 * 所有数据已经收到
		 * 
		 * @param allPacketsMap
		 *            ,按帧索引保存的数据
		 */
		abstract protected void AllPacketsReceived(SparseArray<byte[]> allPacketsMap);
	}

	// ===================
	// 大数据读取指令
	// ===================
	public static class ReadMassDataCmd extends QueuedMassDataCmd {
		private byte[] cmdBuffer;
		private OnMassDataListener massDataListener;

		private BleOperation bleOperation;

		public ReadMassDataCmd(byte[] cmdBuffer, BleOperation bleOperation, OnMassDataListener massDataListener) {
			this.cmdBuffer = cmdBuffer;
			this.bleOperation = bleOperation;
			this.massDataListener = massDataListener;
		}

		/**
		 * The listener is registered with the application before the write, so it is in place
		 * before the device can reply.
		 */
		@Override
		public void execute() {
			// 数据监听设置
			BleSportsApplication.getInstance().setNotifyingMassDataListener(massDataListener);
			// 开始执行
			bleOperation.writeCmd(cmdBuffer);
		}

		@Override
		public void addIntoQueue() {
			// This flag makes the listener's completion advance the application queue. It is set
			// first, since an empty queue runs the command inside super.addIntoQueue.
			massDataListener.setIsInMassDataQueue(true);
			super.addIntoQueue();
		}

		public byte[] getCmd() {
			return cmdBuffer;
		}

		public OnMassDataListener getMassDataListener() {
			return massDataListener;
		}

	}

	/**
	 * 大数据队列方式
	 */
	public static abstract class QueuedMassDataCmd implements MassDataCmd {
		/**
		 * 命令添加入队列
		 */
		public void addIntoQueue() {
			// The application starts this command at once only if the queue was empty. Otherwise
			// the command waits behind the ones already queued.
			BleSportsApplication.getInstance().addMassDataCmd2Queue(this);
		}
	}

	/**
	 * The application queue holds commands through this interface and calls execute when a command
	 * reaches the head.
	 */
	public interface MassDataCmd {
		void execute();
	}

}
