-- Card holders, keyed by citizen ID.
create table if not exists card_holder (id text primary key, th_prefix text, th_firstname text, th_surname text,
  en_prefix text, en_firstname text, en_middlename text, en_surname text, birthdate text, age int, sex int,
  address_no text, address_moo text, address_alley text, address_soi text, address_road text, address_tumbol text,
  address_amphur text, address_province text, issuedate text, expiredate text, issuer_id text, issuer_agency text,
  issuer_place text, image_number text, card_number text);

-- Records a citizen ID not seen before and returns NEW; a known one is left as it is.
create or replace function sp_insertnewid(text, text, text, text, text, text, text, text, text, int, int, text, text,
  text, text, text, text, text, text, text, text, text, text, text, text, text) returns text language plpgsql as $$
begin
  if exists (select 1 from card_holder where id = $1) then
    return 'OLD';
  end if;
  insert into card_holder values ($1, $2, $3, $4, $5, $6, $7, $8, $9, $10, $11, $12, $13, $14, $15, $16, $17, $18, $19,
    $20, $21, $22, $23, $24, $25, $26);
  return 'NEW';
end $$;
