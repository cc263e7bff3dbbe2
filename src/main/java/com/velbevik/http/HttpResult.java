package com.velbevik.http;

/**
 * HTTP 응답 결과를 보유하기 위한 컨테이너 클래스.
 */
public final class HttpResult<T> {
    /**
     * Code stays -1 until a response arrives or 505 is set, so a request that never completed
     * reports neither success nor 505.
     */
    public HttpResult() {
        this.code = -1;
    }

    public final boolean isSuccess() {
        return this.code >= 200 && this.code < 300;
    }

    /**
     * 네트워크 연결 실패 시 설정되는 505 코드인지 확인한다.
     */
    public final boolean isVersionUnsupported() {
        return this.code == 505;
    }

    public final boolean isOk() {
        return this.code == 200;
    }

    /**
     * HTTP 응답 코드.
     */
    public int code;
    /**
     * HTTP 응답 body 또는 저장된 파일 경로.
     */
    public T body;
}
