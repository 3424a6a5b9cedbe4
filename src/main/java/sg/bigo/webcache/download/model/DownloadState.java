package sg.bigo.webcache.download.model;

public enum DownloadState { READY, DONE, FAILED }
