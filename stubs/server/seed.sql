-- Stand-in for the app's backend, used only with the tests: the first data of its in-memory H2
-- database (Stub_Server runs it after schema.sql).

-- the start-up sync (0x400); the values are the app's own defaults (Jalderex_Service_Provider_Lib)
insert into config (name, val) values
    ('auth_with_sms', '1'),
    ('project_title', 'Sampleco'),
    ('project_website', 'Sampleco.example'),
    ('project_website_url', 'http://www.sampleco.example'),
    ('project_phone', '0900-0000000'),
    ('slideshow_title', 'SAMPLECO'),
    ('telegram_channel', 'sampleco'),
    ('instagram_page', 'sampleco'),
    ('bg_color', '#ffffff'),
    ('menu_h_bg_color', '#dddddd'),
    ('menu_v_bg_color', '#ffffff'),
    ('menu_h_position', '2'),
    ('menu_v_position', '1'),
    ('notification', '1');

-- two signed-up users: id 1 a worker, id 2 a customer
insert into users (user_key, group_id, cellphone) values
    ('worker-key-1', 2, '09120000001'),
    ('customer-key-2', 3, '09120000002');

-- service requests ([F]): the four types, a discount code, and two requests of customer 2: a new one
-- and one that worker 1 has done
insert into service_request_type (id, name) values
    (1, 'نظافت'),
    (2, 'تعمیرات'),
    (3, 'باغبانی'),
    (4, 'جابجایی');

insert into discount_code (code, percent) values
    ('OFF15', 15);

insert into service_request (customer_id, worker_id, type_id, lat, lng, date_time, address, description, price, discount_code, stat_id) values
    (2, 1, 2, 35.7219, 51.3347, 'شنبه 2024/03/23 ساعت 10', 'تهران، خیابان ولیعصر، پلاک 12', 'تعمیر شیر آب', '300000', '', 4),
    (2, null, 1, 35.7004, 51.338, 'یکشنبه 2024/03/24 ساعت 9', 'تهران، خیابان آزادی، پلاک 5', 'نظافت آشپزخانه', '500000', 'OFF15', 1);
