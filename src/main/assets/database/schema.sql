-- Tables of the model classes in ch.jalrovex.snapshare.model.database.
-- Statements are separated by blank lines; blocks that start with "--" are skipped.

CREATE TABLE connection (
    id TEXT PRIMARY KEY,
    total_size BIGINT,
    total_size_max BIGINT,
    document_count BIGINT,
    document_count_max BIGINT,
    "primary" BOOLEAN,
    active BOOLEAN,
    created TEXT,
    updated TEXT
)

CREATE TABLE transfer (
    id TEXT PRIMARY KEY,
    destination_id TEXT,
    receiver_id TEXT,
    description TEXT,
    note TEXT,
    sender TEXT,
    status TEXT DEFAULT 'PENDING',
    connection_id TEXT,
    active BOOLEAN,
    current_total_size_kilobyte BIGINT,
    current_document_count BIGINT,
    max_total_size_kilobyte BIGINT,
    max_document_size_kilobyte BIGINT,
    max_document_count BIGINT,
    predefined_document_name TEXT,
    predefined_document_tax_year INTEGER,
    predefined_document_category TEXT,
    expiration_time TEXT,
    metadata TEXT,
    acceptedTypesJson TEXT,
    created TEXT,
    updated TEXT
)

CREATE TABLE document (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    note TEXT,
    size DOUBLE PRECISION,
    tax_year INTEGER,
    status TEXT DEFAULT 'PENDING',
    locked BOOLEAN,
    sent_time TEXT,
    images_directory_path TEXT,
    editable BOOLEAN,
    active BOOLEAN,
    category INTEGER,
    requestor TEXT,
    custom_category TEXT,
    created TEXT,
    updated TEXT
)

CREATE TABLE image (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    document_id BIGINT,
    width INTEGER,
    height INTEGER,
    cropping_points TEXT,
    applied_filter TEXT DEFAULT 'NONE',
    a4_mode BOOLEAN,
    size_kb BIGINT,
    created TEXT,
    updated TEXT
)

CREATE TABLE transfer_document (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    status TEXT DEFAULT 'PENDING',
    remote_document_id BIGINT UNIQUE,
    document_id BIGINT,
    transfer_id TEXT,
    created TEXT,
    updated TEXT
)

CREATE TABLE connection_document (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    status TEXT DEFAULT 'PENDING',
    remote_document_id BIGINT UNIQUE,
    document_id BIGINT,
    connection_id TEXT,
    created TEXT,
    updated TEXT
)
