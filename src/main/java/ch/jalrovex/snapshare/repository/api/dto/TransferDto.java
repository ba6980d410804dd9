/*
 * Describes a transfer through ids, status, sent and maximum document counts, size cap, dates and
 * accepted types; Lombok supplies accessors and a no-argument constructor.
 */
package ch.jalrovex.snapshare.repository.api.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The Data Transfer Object for a transfer
 */
@Data
public class TransferDto implements Serializable {

    private String requestId;

    private String destinationId;

    private String receiverId;

    private String status;

    private long sentDocCount;

    private String description;

    private String note;

    private Date expiresAt;

    private Date createdAt;

    private long maxDocCount;

    private long maxDocSize;

    /**
     * Metadata stays a single string rather than a structured object.
     */
    private String metadata;

    private List<String> acceptedTypes;



}
