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

-- social media album: the root with two sub-categories; seven items in the root (item 3 the movie),
-- one in the first sub-category
insert into album_categories (id, parent_id, title) values
    (1, null, 'آلبوم تصاویر'),
    (2, 1, 'طبیعت'),
    (3, 1, 'شهر');

insert into album_items (id, category_id, type, title) values
    (1, 1, 'image', 'دفتر'),
    (2, 1, 'image', 'کارگاه'),
    (3, 1, 'movie', 'معرفی خدمات'),
    (4, 1, 'image', 'تیم'),
    (5, 1, 'image', 'جشن'),
    (6, 1, 'image', 'نمایشگاه'),
    (7, 1, 'image', 'همایش'),
    (8, 2, 'image', 'کوهستان');
