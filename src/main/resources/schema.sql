create table list (
	name text primary key,
	content text
);
