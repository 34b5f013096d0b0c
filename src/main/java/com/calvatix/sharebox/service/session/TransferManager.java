/*
 * Multiplexes file transfer tasks over one message channel. Each added task gets its list index as
 * its magic, which incoming packets use to find the task. Tasks send by wrapping packet bytes in a
 * Msg for this channel at their priority and passing it to the MsgSender. No method here removes
 * tasks, so a magic stays valid while the manager lives.
 */
package com.calvatix.sharebox.service.session;

import android.annotation.SuppressLint;

import com.calvatix.framwork.log.JCLog;
import com.calvatix.sharebox.service.session.DownloadTask.DownloadTaskObserver;
import com.calvatix.sharebox.service.session.Msg.MsgObserver;
import com.calvatix.sharebox.service.session.Msg.MsgReceiver;
import com.calvatix.sharebox.service.session.Msg.MsgSender;
import com.calvatix.sharebox.service.session.TransferTask.Packet;
import com.calvatix.sharebox.service.session.UploadTask.UploadTaskObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class TransferManager implements MsgReceiver {

	private static final String TAG = "TransferManager";
	
	private int channel;
	private ArrayList<TransferTask> tasks;
	private final Object listLock = new Object();
	private MsgSender msgSender;

	/**
	 * Sending and discarding both call setDone(), so the packet is settled either way.
	 */
	static class PacketMsgObserver implements MsgObserver
	{
		private final Packet packet;

		PacketMsgObserver(Packet packet) {
			this.packet = packet;
		}

		@Override
		public void onDiscard() {
			packet.setDone();
		}

		@Override
		public void onSend() {
			packet.setDone();
		}
	}

	public TransferManager(int channel, MsgSender msgSender){
		this.channel = channel;
		this.msgSender = msgSender;
		this.tasks = new ArrayList<TransferTask>();
	}

	/**
	 * Stops tasks newest first; the logged index equals each task's magic.
	 */
	public synchronized void close(){
		int cnt = tasks.size();
		for(int i = cnt -1; i >= 0; i--){
			JCLog.i(TAG, "close() magic=" + i);
			TransferTask task = getTask(i);
			if(task == null) continue;
			task.closeStop();
		}
	}

	/**
	 * The magic is the list size read under listLock, so concurrent adds get distinct indices: the
	 * first task gets 0, the next 1.
	 */
	public int addDownloadTask(DownloadTaskObserver taskObserver, File saveLocation, long fsize, int peerMagic, int priority){
		TransferTask task = new DownloadTask(taskObserver, saveLocation, fsize){
			@Override
			public void send(Packet packet, boolean haveReply) throws IOException {
				// waitAndSetPacket() runs before sending a packet that expects a reply.
				if(haveReply) waitAndSetPacket(packet);
				sendPacket(packet, priority, haveReply);
				lastSendTime = System.currentTimeMillis();
			}
		};

		int _magic;
		synchronized (listLock) {
			_magic = tasks.size();
			tasks.add(task);
		}

		task.setPriority(priority);
		task.setSelfMagic(_magic);
		task.setPeerMagic(peerMagic);
		return _magic;	
	}

	/**
	 * Same registration as addDownloadTask, for a media stream file.
	 */
	public int addStreamTask(File msStream, long fsize, int peerMagic, int priority){
		TransferTask task = new MediaStreamTask(msStream, fsize){
			@Override
			public void send(Packet packet, boolean haveReply) throws IOException {
				if(haveReply) waitAndSetPacket(packet);
				sendPacket(packet, priority, haveReply);
				lastSendTime = System.currentTimeMillis();
			}
		};

		int _magic;
		synchronized (listLock) {
			_magic = tasks.size();
			tasks.add(task);
		}

		task.setPriority(priority);
		task.setSelfMagic(_magic);
		task.setPeerMagic(peerMagic);
		return _magic;		
	}

	/**
	 * Same registration as addDownloadTask, for an upload.
	 */
	public int addUploadTask(UploadTaskObserver taskObserver, File loadFile, int peerMagic, int priority) {
		TransferTask task = new UploadTask(taskObserver, loadFile){
			@Override
			public void send(Packet packet, boolean haveReply) throws IOException {
				if(haveReply) waitAndSetPacket(packet);
				sendPacket(packet, priority, haveReply);
				lastSendTime = System.currentTimeMillis();
			}
		};

		int _magic;
		synchronized (listLock) {
			_magic = tasks.size();
			tasks.add(task);
		}

		task.setPriority(priority);
		task.setSelfMagic(_magic);
		task.setPeerMagic(peerMagic);
		return _magic;
	}

	public TransferTask getTask(int magic){
		synchronized (listLock) {
			// Negative or out-of-range magics, as from a malformed packet, yield null.
			return (magic < 0 || magic >= tasks.size())? null : tasks.get(magic);
		}
	}

	@Override
	public void recv(Msg msg) {
		Packet packet = Packet.packetFromMsg(msg);
		// Unparseable packets and unknown magics are dropped silently.
		if(packet == null) return;
		TransferTask task = getTask(packet.magic);
		if(task == null) return;
		task.recv(packet);
	}

	private void sendPacket(Packet packet, int priority, boolean haveReply) throws IOException {
		Msg msg = new Msg(channel, packet.bytes, priority);
		// Only packets expecting a reply get the observer that marks them done.
		if(haveReply) msg.setObserver(new PacketMsgObserver(packet));
		msgSender.send(msg);
	}

	public void stopTask(int magic) {
		JCLog.i(TAG, "stopTask() magic=" + magic);
		TransferTask task = getTask(magic);
		if(task != null) task.stop();
	}
}
